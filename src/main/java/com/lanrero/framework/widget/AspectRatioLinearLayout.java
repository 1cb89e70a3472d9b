/*
 * Sizes a LinearLayout so one side follows from the other by a weight ratio read from the
 * AspectRatio attributes. The constructors that take attributes read lockWidth, the two weights
 * and the two offsets. onMeasure then takes the locked side from its measure spec, derives the
 * other side and passes an exact spec for it to LinearLayout, which lays out the children.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrero.framework.R;

/**
 * 按照设定的宽高比调整view的高度 <br>
 * lockWidth: 当为true时表示锁定view宽度并按照设定的比例调整view高度, 此时设定view的高度不起作用; false表示锁定高度调整宽度
 */
public class AspectRatioLinearLayout extends LinearLayout {

    // 当为true时表示锁定width并按照设定的比例调整height, 此时设定height不起作用; false表示锁定height调整width
    private boolean lockWidth = true;
    private float widthWeight = 1;
    private float heightWeight = 1;
    private float widthOffset = 0;
    private float heightOffset = 0;

    /**
     * Built without attributes, the view keeps the defaults: width locked and a 1:1 ratio.
     */
    public AspectRatioLinearLayout(Context context) {
        super(context);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    public void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatio, defStyleAttr, 0);
        lockWidth = ta.getBoolean(R.styleable.AspectRatio_lockWidth, true);
        widthWeight = ta.getInteger(R.styleable.AspectRatio_widthWeight, 1);
        heightWeight = ta.getInteger(R.styleable.AspectRatio_heightWeight, 1);
        widthOffset = ta.getInteger(R.styleable.AspectRatio_widthOffset, 0);
        heightOffset = ta.getInteger(R.styleable.AspectRatio_heightOffset, 0);
        // Weights below 1 become 1, which also keeps the divisions in onMeasure away from zero;
        // offsets are not clamped and may be negative.
        widthWeight = widthWeight < 1 ? 1 : widthWeight;
        heightWeight = heightWeight < 1 ? 1 : heightWeight;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the spec sizes first so getMeasuredWidth and getMeasuredHeight hold values
        // below; an UNSPECIFIED spec yields 0, which leaves the derived side equal to its offset.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        if (lockWidth) {
            // Example: width 1080 with weights 16 and 9 and offset 0 gives 1080 * 9 / 16 = 607.5,
            // cut to a height of 607.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * heightWeight / widthWeight + heightOffset), MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredHeight() * widthWeight / heightWeight + widthOffset), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
