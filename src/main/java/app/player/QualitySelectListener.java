/*
 * Applies a quality choice in an AsyncLoader dialog: it shows a switching notice, moves the
 * highlight from the previous rate label to the chosen one, sets the short rate text, dismisses
 * the popup, calls showControlsDelayed and stores the new index.
 */
package app.player;

import android.graphics.Color;

import com.elvetro.support.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualitySelectListener implements Runnable {
    public final AsyncLoader dialog;
    public final int index;

    public QualitySelectListener(AsyncLoader dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        dialog.showNotice(dialog.getResources().getString(R.string.dgplayer_switching) + dialog.rateNames.get(index));
        // The stored rate index still names the previous choice here; it is updated only at the
        // end of run.
        dialog.rateViews.get(AsyncLoader.getRateIndex(dialog)).setTextColor(Color.WHITE);
        dialog.rateViews.get(index).setTextColor(dialog.themeColor.getColor());
        // A name holding 2 to 4 digits followed by P or p is shortened to that token plus any
        // trailing digits or plus signs. Example: a name starting with 1080P+ shows 1080P+; a name
        // with no such token is shown whole.
        Matcher matcher = Pattern.compile("\\d{2,4}[P|p]").matcher(dialog.rateNames.get(index));
        if (matcher.find()) {
            Matcher matcher2 = Pattern.compile("\\d{2,4}[P|p][\\d\\+]*").matcher(dialog.rateNames.get(index));
            if (matcher2.find()) {
                dialog.rateText.setText(matcher2.group(0));
            }
        } else {
            dialog.rateText.setText(dialog.rateNames.get(index));
        }
        AsyncLoader.getRatePopup(dialog).dismiss();
        dialog.showControlsDelayed();
        AsyncLoader.setRateIndex(dialog, index);
    }
}
