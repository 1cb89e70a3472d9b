package com.lanrero.sdk.player.subview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanrero.sdk.player.danmaku.Danmaku;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 弹幕层：按视频时间从右向左滚动显示弹幕，文字由本View自己绘制。
 * <p>
 * The layer keeps its own clock. The player starts it with syncTime, moves it with seek and stops
 * it with pause/resume, and realigns it when it drifts from the video. Each danmaku enters at the
 * right edge at its offset and crosses the view in 5 s times the speed factor (3 is slow, 0.5 is
 * fast), on the first line that is free; when every line is taken it is skipped.
 */
public class DanmakuView extends View {

    /**
     * Time one danmaku needs to cross the view at speed factor 1.
     */
    private static final long BASE_DURATION_MS = 5000;
    /**
     * Text size at scale 1, in sp.
     */
    private static final float BASE_TEXT_SIZE_SP = 16f;

    /**
     * Every danmaku loaded, sorted by time; equal times keep their arrival order.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Server ids already added, so a window loaded twice adds each danmaku once.
     */
    private final Set<Integer> danmakuIds = new HashSet<>();
    /**
     * Items drawn in the last frame, in drawing order; hit tests run over these.
     */
    private final List<Item> shownItems = new ArrayList<>();
    /**
     * Last item placed on each line, used to find a free line for the next one.
     */
    private Item[] lineTails = new Item[0];

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF touchRect = new RectF();
    private final float baseTextSize;
    private final float touchSlop;
    private final float lineGap;

    private OnDanmakuClickListener clickListener;
    private Item pressedItem;

    private boolean prepared = false;
    private boolean paused = false;
    private boolean visible = true;
    private boolean duplicateMerging = false;
    private float scaleTextSize = 1f;
    private float speed = 1f;
    /**
     * Clock value at clockStartUptime; while running the clock advances with uptime.
     */
    private long clockBase = 0;
    private long clockStartUptime = 0;

    public DanmakuView(Context context) {
        super(context);
        baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BASE_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        lineGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        textPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(160, 0, 0, 0));
        applyTextSize();
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Adds a danmaku loaded from the server at its own offset. One whose id was added before, or
     * whose message is blank, is ignored.
     */
    public void addDanmaku(Danmaku danmaku) {
        if (danmaku == null || TextUtils.isEmpty(danmaku.getMessage()) || TextUtils.isEmpty(danmaku.getMessage().trim())) {
            return;
        }
        if (danmaku.getDanmuId() != 0 && !danmakuIds.add(danmaku.getDanmuId())) {
            return;
        }
        insert(new Item(danmaku.getOffsetMs(), danmaku.getMessage(), danmaku.getColorValue(), danmaku));
    }

    /**
     * Adds a plain text danmaku (one the user has just sent) at timeMs. The colour is a hex string
     * such as "#FFCC01"; an unreadable one draws white. Taps on it are not reported, since it has
     * no server id yet.
     */
    public void addTextDanmaku(long timeMs, String text, String colorHex) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        int color;
        try {
            color = Color.parseColor(colorHex);
        } catch (Exception e) {
            color = Color.WHITE;
        }
        insert(new Item(timeMs, text, color, null));
    }

    private void insert(Item item) {
        // Binary search for the first item later than this one, so equal times keep arrival order.
        int low = 0;
        int high = items.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (items.get(mid).time <= item.time) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        items.add(low, item);
        invalidate();
    }

    /**
     * The danmaku clock in milliseconds: where the layer is on the video's time line.
     */
    public long getCurrentPlayTime() {
        if (prepared && !paused) {
            return clockBase + (SystemClock.uptimeMillis() - clockStartUptime);
        }
        return clockBase;
    }

    /**
     * True once the clock has been started by syncTime (or seek after it), until release.
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * True while the layer is switched off (setVisible(false)).
     */
    public boolean isHidden() {
        return !visible;
    }

    public void pause() {
        if (prepared && !paused) {
            clockBase = getCurrentPlayTime();
            paused = true;
        }
    }

    public void resume() {
        if (prepared && paused) {
            clockStartUptime = SystemClock.uptimeMillis();
            paused = false;
            invalidate();
        }
    }

    /**
     * Moves the clock to timeMs; a started layer runs on from there even if it was paused.
     */
    public void seek(long timeMs) {
        clockBase = Math.max(0, timeMs);
        clockStartUptime = SystemClock.uptimeMillis();
        if (prepared) {
            paused = false;
        }
        resetLayout();
    }

    /**
     * Starts the clock at timeMs, the video's position.
     */
    public void syncTime(long timeMs) {
        prepared = true;
        paused = false;
        seek(timeMs);
    }

    /**
     * Removes every danmaku loaded so far, from the screen and from the store. The player calls it
     * when a new URL starts and after realigning the clock; the loader then fetches the window at
     * the new time again.
     */
    public void hideDanmaku() {
        items.clear();
        danmakuIds.clear();
        pressedItem = null;
        resetLayout();
    }

    /**
     * Switches the layer on.
     */
    public void show() {
        setVisible(true);
    }

    /**
     * Switches the layer on or off. A layer switched off is not drawn and lets every touch through;
     * its clock keeps running.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? VISIBLE : INVISIBLE);
        resetLayout();
    }

    /**
     * Drops all danmaku and stops the clock; syncTime starts it again.
     */
    public void release() {
        items.clear();
        danmakuIds.clear();
        pressedItem = null;
        prepared = false;
        paused = false;
        clockBase = 0;
        resetLayout();
    }

    /**
     * With merging on, a danmaku whose text is already on screen is not drawn again; the one shown
     * gets a count such as "好看 ×3".
     */
    public void setDuplicateMergingEnabled(boolean enabled) {
        this.duplicateMerging = enabled;
        resetLayout();
    }

    /**
     * Text size relative to the default, e.g. 0.8 to 1.2.
     */
    public void setScaleTextSize(float scale) {
        this.scaleTextSize = scale;
        applyTextSize();
        resetLayout();
    }

    /**
     * Factor on the time a danmaku takes to cross the view: 2 takes twice as long, 0.5 half as
     * long.
     */
    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
            resetLayout();
        }
    }

    private void applyTextSize() {
        float size = baseTextSize * scaleTextSize;
        textPaint.setTextSize(size);
        strokePaint.setTextSize(size);
        strokePaint.setStrokeWidth(Math.max(1f, size / 12f));
    }

    private long getDurationMs() {
        return (long) (BASE_DURATION_MS * speed);
    }

    private float getLineHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent + lineGap;
    }

    /**
     * Forgets where each item was placed, so the next frame places the items on screen again (after
     * a jump of the clock or a change of size, speed or merging).
     */
    private void resetLayout() {
        for (Item item : items) {
            item.line = -1;
            item.skipped = false;
            item.merged = 0;
        }
        lineTails = new Item[0];
        shownItems.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shownItems.clear();
        int width = getWidth();
        if (!visible || width <= 0 || getHeight() <= 0 || items.isEmpty()) {
            return;
        }
        float lineHeight = getLineHeight();
        int lineCount = Math.max(1, (int) (getHeight() / lineHeight));
        if (lineTails.length != lineCount) {
            lineTails = new Item[lineCount];
        }
        long now = getCurrentPlayTime();
        long duration = getDurationMs();
        float baseline = -textPaint.getFontMetrics().ascent + lineGap / 2;
        boolean pending = false;
        for (Item item : items) {
            if (item.time > now) {
                // Sorted by time: the rest start later.
                pending = true;
                break;
            }
            if (now - item.time >= duration || item.skipped) {
                continue;
            }
            if (item.line < 0 && !place(item, now, duration, width)) {
                continue;
            }
            float x = positionOf(item, now, duration, width);
            float top = item.line * lineHeight;
            String text = item.getDisplayText();
            textPaint.setColor(item.color);
            canvas.drawText(text, x, top + baseline, strokePaint);
            canvas.drawText(text, x, top + baseline, textPaint);
            item.left = x;
            item.top = top;
            item.bottom = top + lineHeight;
            shownItems.add(item);
        }
        // Keeps drawing while the clock runs and something is, or will be, on screen.
        if (prepared && !paused && (pending || !shownItems.isEmpty())) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Left edge of the item at time now: the right edge of the view at its start, fully past the
     * left edge at its end.
     */
    private float positionOf(Item item, long now, long duration, int width) {
        float progress = (float) (now - item.time) / duration;
        return width - progress * (width + item.width);
    }

    /**
     * Chooses a line for an item entering the screen, or merges it into an equal text already on
     * screen. Returns false when it is not drawn.
     */
    private boolean place(Item item, long now, long duration, int width) {
        if (duplicateMerging) {
            for (Item shown : shownItems) {
                if (shown.text.equals(item.text)) {
                    shown.merged++;
                    shown.width = textPaint.measureText(shown.getDisplayText());
                    item.skipped = true;
                    return false;
                }
            }
        }
        item.width = textPaint.measureText(item.getDisplayText());
        for (int line = 0; line < lineTails.length; line++) {
            Item tail = lineTails[line];
            if (tail == null || isLineFree(tail, item, now, duration, width)) {
                item.line = line;
                lineTails[line] = item;
                return true;
            }
        }
        item.skipped = true;
        return false;
    }

    /**
     * A line is free when its last item has fully entered the view (plus a gap) and the new item,
     * which moves faster when it is wider, cannot reach it before it leaves.
     */
    private boolean isLineFree(Item tail, Item item, long now, long duration, int width) {
        if (tail.line < 0 || now - tail.time >= duration) {
            return true;
        }
        float tailRight = positionOf(tail, now, duration, width) + tail.width;
        if (tailRight > width - lineGap * 2) {
            return false;
        }
        // Where the new item's left edge is when the tail has just left the view.
        float progressAtTailExit = (float) (tail.time + duration - item.time) / duration;
        float itemLeftAtTailExit = width - progressAtTailExit * (width + item.width);
        return itemLeftAtTailExit >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Declining the DOWN hands the whole gesture to the views below, so taps and drags
                // that miss every danmaku still reach the player.
                pressedItem = findItemAt(event.getX(), event.getY());
                return pressedItem != null;
            case MotionEvent.ACTION_UP:
                Item item = pressedItem;
                pressedItem = null;
                if (item != null && item.danmaku != null && clickListener != null) {
                    clickListener.onDanmakuClick(item.danmaku);
                }
                return item != null;
            case MotionEvent.ACTION_CANCEL:
                pressedItem = null;
                return false;
            default:
                return pressedItem != null;
        }
    }

    /**
     * The last drawn item whose box, widened by a small slop, holds the point; null if none.
     */
    private Item findItemAt(float x, float y) {
        for (int i = shownItems.size() - 1; i >= 0; i--) {
            Item item = shownItems.get(i);
            touchRect.set(item.left, item.top, item.left + item.width, item.bottom);
            if (touchRect.intersects(x - touchSlop, y - touchSlop, x + touchSlop, y + touchSlop)) {
                return item;
            }
        }
        return null;
    }

    public interface OnDanmakuClickListener {
        void onDanmakuClick(Danmaku danmaku);
    }

    private static class Item {
        final long time;
        final String text;
        final int color;
        /**
         * The server danmaku behind this item; null for text the user has just sent.
         */
        final Danmaku danmaku;
        int line = -1;
        boolean skipped;
        int merged;
        float width;
        float left;
        float top;
        float bottom;

        Item(long time, String text, int color, Danmaku danmaku) {
            this.time = time;
            this.text = text;
            this.color = color;
            this.danmaku = danmaku;
        }

        String getDisplayText() {
            return merged > 0 ? text + " ×" + (merged + 1) : text;
        }
    }
}
