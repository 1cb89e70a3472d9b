package app.player;

import android.graphics.Color;

/**
 * Moves the highlight from selectedIndex to index and records it. Both must be valid array
 * indexes.
 */
public class SelectionUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final int index;

    public SelectionUpdater(AsyncLoader dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        AsyncLoader.getSelectionItems(dialog)[dialog.selectedIndex].setTextColor(Color.WHITE);
        AsyncLoader.getSelectionItems(dialog)[index].setTextColor(dialog.highlightColor.getColor());
        dialog.selectedIndex = index;
    }
}
