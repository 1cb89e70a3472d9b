package app.player;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Whites both toggle labels, then highlights the second when selectSecond is true and the first
 * otherwise.
 */
public class ToggleColorUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final boolean selectSecond;

    public ToggleColorUpdater(AsyncLoader dialog, boolean selectSecond) {
        this.dialog = dialog;
        this.selectSecond = selectSecond;
    }

    @Override
    public void run() {
        AsyncLoader.getToggleFirst(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getToggleSecond(dialog).setTextColor(Color.WHITE);
        TextView selected = selectSecond ? AsyncLoader.getToggleSecond(dialog) : AsyncLoader.getToggleFirst(dialog);
        selected.setTextColor(dialog.highlightColor.getColor());
    }
}
