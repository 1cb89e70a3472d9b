/*
 * Stand-in for com.yy.mobile.rollingtextview.RollingTextView (RollingTextView library, Kotlin,
 * not served by Maven Central): a one-line text view whose characters roll to their new value
 * when the text changes. Reads android:textSize, android:textColor and android:text.
 */
package com.yy.mobile.rollingtextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy;
import com.yy.mobile.rollingtextview.strategy.Direction;
import com.yy.mobile.rollingtextview.strategy.NormalAnimationStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts are aligned to the right, so the last characters of the old and the new text share a
 * column. Each column shows the characters its strategy gives, one after the other, over
 * animationDuration.
 */
public class RollingTextView extends View {
    /**
     * This stub reads only text size, color and text from XML, so any other attribute set on the
     * view has no effect here, whereas the library's view also reads attributes such as
     * android:gravity.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<CharSequence> charOrder = new ArrayList<>();
    private CharSequence sourceText = "";
    private CharSequence targetText = "";
    private CharOrderStrategy charStrategy = new NormalAnimationStrategy();
    private long animationDuration = 750L;
    private Interpolator animationInterpolator = new LinearInterpolator();
    private ValueAnimator animator;
    private float progress = 1f;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        int textColor = Color.BLACK;
        CharSequence text = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            textSize = a.getDimension(0, textSize);
            textColor = a.getColor(1, textColor);
            text = a.getText(2);
            a.recycle();
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        if (text != null) {
            setText(text, false);
        }
    }

    public void setText(CharSequence text) {
        setText(text, !TextUtils.isEmpty(targetText));
    }

    public void setText(CharSequence text, boolean animate) {
        if (text == null) {
            text = "";
        }
        if (animator != null) {
            animator.cancel();
        }
        sourceText = animate ? targetText : text;
        targetText = text;
        requestLayout();
        if (!animate || TextUtils.equals(sourceText, targetText)) {
            progress = 1f;
            invalidate();
            return;
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.setInterpolator(animationInterpolator);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public CharSequence getText() {
        return targetText;
    }

    /** Characters in this order roll through the ones between them, e.g. "0123456789". */
    public void addCharOrder(CharSequence order) {
        charOrder.add(order);
    }

    public void setCharStrategy(CharOrderStrategy charStrategy) {
        this.charStrategy = charStrategy;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAnimationInterpolator(Interpolator animationInterpolator) {
        this.animationInterpolator = animationInterpolator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = Math.max(sourceText.length(), targetText.length());
        int width = (int) Math.ceil(columns * columnWidth()) + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int columns = Math.max(sourceText.length(), targetText.length());
        float colWidth = columnWidth();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = getPaddingTop() - fm.ascent;
        float right = getWidth() - getPaddingRight();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), right, getHeight() - getPaddingBottom());
        for (int col = 0; col < columns; col++) {
            char source = charAt(sourceText, columns, col);
            char target = charAt(targetText, columns, col);
            float x = right - (columns - col) * colWidth;
            if (progress >= 1f || source == target) {
                drawChar(canvas, target, x, colWidth, baseline);
                continue;
            }
            Pair<List<Character>, Direction> order = charStrategy.findCharOrder(source, target, charOrder);
            List<Character> chars = order.first;
            float position = progress * (chars.size() - 1);
            int index = Math.min((int) position, chars.size() - 1);
            float offset = (position - index) * lineHeight * order.second.value;
            drawChar(canvas, chars.get(index), x, colWidth, baseline + offset);
            if (index + 1 < chars.size()) {
                drawChar(canvas, chars.get(index + 1), x, colWidth, baseline + offset + lineHeight * -order.second.value);
            }
        }
        canvas.restore();
    }

    /** The char of a right-aligned text in this column, or ' ' left of its start. */
    private static char charAt(CharSequence text, int columns, int col) {
        int i = col - (columns - text.length());
        return i >= 0 ? text.charAt(i) : ' ';
    }

    private void drawChar(Canvas canvas, char c, float x, float colWidth, float baseline) {
        if (c == ' ') {
            return;
        }
        String s = String.valueOf(c);
        canvas.drawText(s, x + (colWidth - textPaint.measureText(s)) / 2f, baseline, textPaint);
    }

    /** Every column is as wide as the widest character of both texts, so digits do not jump. */
    private float columnWidth() {
        float width = 0f;
        for (CharSequence text : new CharSequence[]{sourceText, targetText}) {
            for (int i = 0; i < text.length(); i++) {
                width = Math.max(width, textPaint.measureText(String.valueOf(text.charAt(i))));
            }
        }
        return width;
    }
}
