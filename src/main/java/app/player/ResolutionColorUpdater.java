/*
 * Highlights one scale-mode label in an AsyncLoader dialog. All five scale labels are reset to
 * white, then the view stored under index in the dialog's view map takes the theme color; an index
 * with no entry leaves every label white.
 */
package app.player;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class ResolutionColorUpdater implements Runnable {
    public final AsyncLoader dialog;
    public final int index;

    public ResolutionColorUpdater(AsyncLoader dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        AsyncLoader.getScaleFitText(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getScaleMatchText(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getScaleCropText(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getScale169Text(dialog).setTextColor(Color.WHITE);
        AsyncLoader.getScale43Text(dialog).setTextColor(Color.WHITE);
        View label = (View) AsyncLoader.getViewMap(dialog).get(index);
        if (label != null) {
            ((TextView) label).setTextColor(dialog.themeColor.getColor());
        }
    }
}
