package app.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the controller. It consumes nothing, so every event goes on to
 * AsyncLoader.onTouchEvent, which feeds the gesture detector and finishes swipes on finger-up.
 */
public class ControllerTouchListener implements View.OnTouchListener {
    public final AsyncLoader loader;

    public ControllerTouchListener(AsyncLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
