package app.player;

import android.view.View;

import com.elvetro.support.VideoInfo;

/**
 * Click on a quality row of the rate popup. The row's tag is its key in videoInfos. The player
 * reports the switch back (info 2), and QualitySelectListener then repaints the rows.
 */
public class RateItemClickListener implements View.OnClickListener {
    public final AsyncLoader loader;

    public RateItemClickListener(AsyncLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        AsyncLoader.getRatePopup(loader).dismiss();
        VideoInfo info = (VideoInfo) AsyncLoader.getVideoInfos(loader).get(index);
        if (info != null) {
            loader.player.switchQuality(info.vtype);
        }
    }
}
