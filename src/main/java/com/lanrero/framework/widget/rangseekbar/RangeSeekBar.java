package com.lanrero.framework.widget.rangseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.lanrero.framework.R;

/**
 * A seek bar with one thumb over the range min..max. With steps the range is cut into that many
 * equal parts and the thumb always sits on a step, e.g. setRange(0, 4) with 4 steps gives the
 * values 0, 1, 2, 3 and 4.
 * <p>
 * XML: rsb_min, rsb_max, rsb_steps and rsb_tick_mark_text_array (one text per step value,
 * steps + 1 in all).
 */
public class RangeSeekBar extends View {

    private static final int PROGRESS_COLOR = Color.parseColor("#ff728e");
    private static final int TRACK_COLOR = Color.parseColor("#d8d8d8");

    private float minValue = 0;
    private float maxValue = 100;
    private int steps = 0;
    private String[] tickMarkTextArray;

    /**
     * Only one thumb; its value is the progress of the first state.
     */
    private final RangeSeekBarState thumb = new RangeSeekBarState();
    private RangeSeekBarListener listener;
    private boolean tracking = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackHeight;
    private final float thumbRadius;
    private final float tickRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackHeight = dp(2);
        thumbRadius = dp(8);
        tickRadius = dp(3);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, defStyleAttr, 0);
        minValue = ta.getFloat(R.styleable.RangeSeekBar_rsb_min, minValue);
        maxValue = ta.getFloat(R.styleable.RangeSeekBar_rsb_max, maxValue);
        steps = Math.max(0, ta.getInt(R.styleable.RangeSeekBar_rsb_steps, 0));
        CharSequence[] texts = ta.getTextArray(R.styleable.RangeSeekBar_rsb_tick_mark_text_array);
        if (texts != null) {
            tickMarkTextArray = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                tickMarkTextArray[i] = String.valueOf(texts[i]);
            }
        }
        ta.recycle();

        thumb.progress = minValue;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Sets the values at both ends. The thumb is moved into the new range.
     */
    public void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
        thumb.progress = toStep(thumb.progress);
        invalidate();
    }

    public int getSteps() {
        return steps;
    }

    /**
     * The texts of the step values, from min to max. Without texts in XML they are the values
     * themselves.
     */
    public String[] getTickMarkTextArray() {
        if (tickMarkTextArray != null) {
            return tickMarkTextArray;
        }
        String[] texts = new String[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float value = steps == 0 ? minValue : minValue + (maxValue - minValue) * i / steps;
            texts[i] = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
        }
        return texts;
    }

    /**
     * Moves the thumb to this value (to the nearest step with steps). The listener hears it with
     * isFromUser false.
     */
    public void setProgress(float value) {
        thumb.progress = toStep(value);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, thumb.progress, thumb.progress, false);
        }
    }

    /**
     * One state per thumb; this bar has one.
     */
    public RangeSeekBarState[] getRangeSeekBarState() {
        RangeSeekBarState state = new RangeSeekBarState();
        state.progress = thumb.progress;
        return new RangeSeekBarState[]{state};
    }

    /**
     * onStartTrackingTouch on touch down, onRangeChanged each time a drag moves the thumb to
     * another value (left and right value are both the thumb's), onStopTrackingTouch on release.
     * isLeft is always true, there being one thumb.
     */
    public void setOnRangeChangedListener(RangeSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                setPressed(true);
                disallowParentIntercept(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveThumbTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    moveThumbTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumbTo(event.getX());
                        performClick();
                    }
                    tracking = false;
                    setPressed(false);
                    disallowParentIntercept(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = (int) (thumbRadius * 4) + getPaddingLeft() + getPaddingRight();
        int minHeight = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(minWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(minHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = toX(thumb.progress);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(trackHeight);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(left, centerY, right, centerY, paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawLine(left, centerY, thumbX, centerY, paint);

        for (int i = 0; i <= steps && steps > 0; i++) {
            float x = left + (right - left) * i / steps;
            paint.setColor(x <= thumbX ? PROGRESS_COLOR : TRACK_COLOR);
            canvas.drawCircle(x, centerY, tickRadius, paint);
        }

        paint.setColor(PROGRESS_COLOR);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.minValue = minValue;
        state.maxValue = maxValue;
        // One thumb: both ends of the selected range are the thumb, with no gap between them.
        state.normalizedMinValue = normalize(thumb.progress);
        state.normalizedMaxValue = state.normalizedMinValue;
        state.normalizedOffset = 0;
        state.activeThumb = 0;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        minValue = saved.minValue;
        maxValue = saved.maxValue;
        thumb.progress = toStep(minValue + (maxValue - minValue) * saved.normalizedMinValue);
        invalidate();
    }

    private void moveThumbTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0;
        float value = toStep(minValue + (maxValue - minValue) * fraction);
        if (value != thumb.progress) {
            thumb.progress = value;
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(this, value, value, true);
            }
        }
    }

    /**
     * Keeps the value inside the range and, with steps, puts it on the nearest step.
     */
    private float toStep(float value) {
        float low = Math.min(minValue, maxValue);
        float high = Math.max(minValue, maxValue);
        value = Math.max(low, Math.min(high, value));
        if (steps > 0 && maxValue != minValue) {
            float stepSize = (maxValue - minValue) / steps;
            value = minValue + Math.round((value - minValue) / stepSize) * stepSize;
        }
        return value;
    }

    private float normalize(float value) {
        return maxValue == minValue ? 0 : (value - minValue) / (maxValue - minValue);
    }

    private float toX(float value) {
        return trackLeft() + (trackRight() - trackLeft()) * normalize(value);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
