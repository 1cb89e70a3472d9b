package app.player;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Whites both mode labels. selectSecond true highlights the first mode label and false highlights
 * the second.
 */
public class ModeColorUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final boolean selectSecond;

    public ModeColorUpdater(AsyncLoader dialog, boolean selectSecond) {
        this.dialog = dialog;
        this.selectSecond = selectSecond;
    }

    @Override
    public void run() {
        AsyncLoader.getModeFirst(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getModeSecond(dialog).setTextColor(Color.WHITE);
        TextView selected = selectSecond ? AsyncLoader.getModeFirst(dialog) : AsyncLoader.getModeSecond(dialog);
        selected.setTextColor(dialog.highlightColor.getColor());
    }
}
