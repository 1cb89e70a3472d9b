package app.player.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the video views and the controller. Embedded with a wrap-content height it takes a 16:9
 * box of its width; in fullscreen it takes the size its parent gives it.
 */
public class PlayerLayout extends FrameLayout {
    public boolean fullScreen;

    public PlayerLayout(Context context) {
        super(context);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!fullScreen && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
