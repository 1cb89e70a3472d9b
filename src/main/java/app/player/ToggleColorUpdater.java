/*
 * Highlights one of the two loop labels in an AsyncLoader dialog. Both are reset to white, then
 * the open label (selectSecond true) or the close label (false) takes the theme color, so exactly
 * one stays highlighted.
 */
package app.player;

import android.graphics.Color;
import android.widget.TextView;

public class ToggleColorUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final boolean selectSecond;

    public ToggleColorUpdater(AsyncLoader dialog, boolean selectSecond) {
        this.dialog = dialog;
        this.selectSecond = selectSecond;
    }

    @Override
    public void run() {
        AsyncLoader.getLoopCloseText(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getLoopOpenText(dialog).setTextColor(Color.WHITE);
        TextView selected = selectSecond ? AsyncLoader.getLoopOpenText(dialog) : AsyncLoader.getLoopCloseText(dialog);
        selected.setTextColor(dialog.themeColor.getColor());
    }
}
