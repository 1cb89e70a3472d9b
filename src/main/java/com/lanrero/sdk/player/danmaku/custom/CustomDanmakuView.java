/*
 * Lets touches pass through where no danmaku is hit. On ACTION_DOWN it collects the visible
 * danmaku whose bounds overlap a box around the touch point, and when e() is true on that result
 * the touch is declined. In every other case the event goes to the parent class.
 */
package com.lanrero.sdk.player.danmaku.custom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import c.a.a.b.a.a.f;
import c.a.a.b.a.d_2;
import c.a.a.b.a.l;
import c.a.a.c.a.b_2;

public class CustomDanmakuView extends b_2 {

    private RectF touchRect;

    public CustomDanmakuView(Context context) {
        super(context);
    }

    public CustomDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    {
        touchRect = new RectF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            l danmakus = findDanmakuAt(event.getX(), event.getY());
            // Returning false on ACTION_DOWN means this view gets none of the rest of the gesture,
            // so the gesture can reach views behind it.
            if (danmakus.e()) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /* 若不能找到弹幕，则返回空的弹幕集合 */
    private l findDanmakuAt(final float x, final float y) {
        final l danmakus = new f();
        touchRect.setEmpty();
        l visibleDanmakuList = getCurrentVisibleDanmakus();
        if (visibleDanmakuList == null || visibleDanmakuList.e()) {
            return danmakus;
        }
        visibleDanmakuList.a(new l.c_2<d_2>() {
            @Override
            public int a(d_2 danmaku) {
                if (danmaku != null) {
                    touchRect.set(danmaku.k(), danmaku.l(), danmaku.m(), danmaku.n());
                    // The touch box reaches getXOff() and getYOff() on each side of the point.
                    // intersect overwrites touchRect with the overlap, which is harmless because
                    // set refills it for the next item.
                    if (touchRect.intersect(x - getXOff(), y - getYOff(), x + getXOff(), y + getYOff())) {
                        danmakus.a(danmaku);
                    }
                }
                return 0;
            }
        });
        return danmakus;
    }

}
