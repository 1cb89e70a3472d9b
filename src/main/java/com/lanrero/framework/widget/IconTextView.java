/*
 * A FrameLayout that inflates an icon and a text view from view_icon_text and configures them from
 * the IconTextView attributes. The constructor walks only the attributes actually given, applies
 * each one to the icon or the text view, and recycles the array. Afterwards the setters and
 * getters work on the same two child views.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.R;

public class IconTextView extends FrameLayout {
    private ImageView icon;
    private TextView text;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as root attaches the layout's children here, so findViewById can find them.
        inflate(context, R.layout.view_icon_text, this);

        icon = findViewById(R.id.icon);
        text = findViewById(R.id.text);

        // 从系属性中获取到我们自定义的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        // indexCount 有效属性的数量
        int indexCount = typedArray.getIndexCount();

        // getIndexCount counts only attributes that have values, so unset ones keep the layout's
        // defaults.
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);

            if (attr == R.styleable.IconTextView_icon) {
                icon.setImageResource(typedArray.getResourceId(R.styleable.IconTextView_icon, 0));
                continue;
            }

            if (attr == R.styleable.IconTextView_text) {
                text.setText(typedArray.getString(R.styleable.IconTextView_text));
                continue;
            }

            if (attr == R.styleable.IconTextView_iconSize) {
                int size = typedArray.getDimensionPixelSize(R.styleable.IconTextView_iconSize, 0);

                // A size of 0 is skipped, leaving the icon's layout size unchanged.
                if (size == 0) {
                    continue;
                }

                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                if (layoutParams == null) {
                    // Without existing parameters, plain ViewGroup.LayoutParams are created with
                    // the size as both width and height.
                    layoutParams = new ViewGroup.LayoutParams(size, size);
                } else {
                    layoutParams.width = size;
                    layoutParams.height = size;
                }
                icon.setLayoutParams(layoutParams);
                continue;
            }

            if (attr == R.styleable.IconTextView_textSize) {
                int textSize = typedArray.getDimensionPixelSize(R.styleable.IconTextView_textSize, 0);

                if (textSize > 0) {
                    // The size is already in pixels, so it is applied with COMPLEX_UNIT_PX to
                    // avoid scaling it a second time.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                continue;
            }

            if (attr == R.styleable.IconTextView_textColor) {
                int textColor = typedArray.getColor(R.styleable.IconTextView_textColor, 0);

                // A color value of 0 is treated as unset, so fully transparent black cannot be set
                // through this attribute.
                if (textColor != 0) {
                    text.setTextColor(textColor);
                }
                continue;
            }

            if (attr == R.styleable.IconTextView_textIconSpacing) {
                int spacing = typedArray.getDimensionPixelSize(R.styleable.IconTextView_textIconSpacing, 10);
                // The cast needs the text view to carry margin parameters from its parent; the
                // spacing is applied as its top margin.
                MarginLayoutParams layoutParams = (MarginLayoutParams) text.getLayoutParams();
                layoutParams.topMargin = spacing;
                text.setLayoutParams(layoutParams);
                continue;
            }
        }

        typedArray.recycle();
    }

    public void setIcon(int res) {
        icon.setImageResource(res);
    }

    public void setText(String txt) {
        text.setText(txt);
    }

    public ImageView getImageView() {
        return icon;
    }

    public TextView getTextView() {
        return text;
    }
}
