package app.player;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Resets all five resolution labels to white, then highlights the item at index. index must be
 * valid for the items list, and a null item leaves every label white.
 */
public class ResolutionColorUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final int index;

    public ResolutionColorUpdater(AsyncLoader dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        AsyncLoader.getResolutionLabel0(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getResolutionLabel1(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getResolutionLabel2(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getResolutionLabel3(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getResolutionLabel4(dialog).setTextColor(Color.WHITE);
        View label = (View) AsyncLoader.getResolutionItems(dialog).get(index);
        if (label != null) {
            ((TextView) label).setTextColor(dialog.highlightColor.getColor());
        }
    }
}
