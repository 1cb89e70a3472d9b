/*
 * Keeps a rounded-rectangle path the size of the view and rebuilds it whenever the radius or the
 * size changes; dispatchDraw then clips the children's drawing to that path.
 */
package cece.com.bannerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A FrameLayout that clips its children to rounded corners. The radius is in pixels and defaults
 * to 0, which clips nothing.
 */
public class RoundFrameLayout extends FrameLayout {

    private int radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Before the first layout the width and height are 0, so the path stays empty until
        // onSizeChanged rebuilds it at the real size.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    private void updatePath(int w, int h) {
        clipPath.reset();
        bounds.set(0, 0, w, h);
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // 裁剪圆角
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip, so only the children are clipped and
        // nothing drawn after them.
        canvas.restoreToCount(save);
    }
}
