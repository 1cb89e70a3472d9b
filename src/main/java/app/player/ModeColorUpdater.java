/*
 * Highlights one of the two mirror labels in an AsyncLoader dialog. Both are reset to white, then
 * the open label (selectSecond true) or the close label (false) takes the theme color, so exactly
 * one stays highlighted.
 */
package app.player;

import android.graphics.Color;
import android.widget.TextView;

public class ModeColorUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final boolean selectSecond;

    public ModeColorUpdater(AsyncLoader dialog, boolean selectSecond) {
        this.dialog = dialog;
        this.selectSecond = selectSecond;
    }

    @Override
    public void run() {
        AsyncLoader.getMirrorOpenText(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getMirrorCloseText(dialog).setTextColor(Color.WHITE);
        TextView selected = selectSecond ? AsyncLoader.getMirrorOpenText(dialog) : AsyncLoader.getMirrorCloseText(dialog);
        selected.setTextColor(dialog.themeColor.getColor());
    }
}
