/*
 * Moves the speed highlight in an AsyncLoader dialog from the label at speedIndex to the label at
 * index, then stores index. The old label must be reset before speedIndex is overwritten.
 */
package app.player;

import android.graphics.Color;

public class SelectionUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final int index;

    public SelectionUpdater(AsyncLoader dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        AsyncLoader.getSpeedTexts(dialog)[dialog.speedIndex].setTextColor(Color.WHITE);
        AsyncLoader.getSpeedTexts(dialog)[index].setTextColor(dialog.themeColor.getColor());
        dialog.speedIndex = index;
    }
}
