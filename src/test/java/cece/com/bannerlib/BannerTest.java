/*
 * Checks under Robolectric that a Banner built from three TextView pages adds a ViewPager to its
 * container, turns pages on the set interval with looping off, and reports the index of a clicked
 * page. The main looper is idled by hand, so the simulated clock decides when auto-play fires.
 */
package cece.com.bannerlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cece.com.bannerlib.config.AutoPlayConfig;
import cece.com.bannerlib.config.BannerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerTest {

    @Test
    public void bannerPagesAdvancesOnItsIntervalAndReportsTheClickedIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(400, 200));
        List<View> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(activity);
            page.setText("p" + i);
            items.add(page);
        }
        int[] clicked = {-1};
        Banner.create(new BannerBuilder(activity).setContainer(container).setItems(items)
                .setAutoPlayConfig(new AutoPlayConfig().setAutoPlay(true).setLoop(false).setInterval(3000))
                .setItemClickListener((view, index) -> clicked[0] = index));
        // Runs whatever the banner posted to the main looper before the pager is looked up as the
        // container's first child.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) container.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // At 2900 ms the 3000 ms interval has not elapsed, so page 0 still shows; 200 ms more
        // (3100 in all) passes it and page 1 shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, pager.getCurrentItem());
        // 6000 ms more brings the clock to 9100: the turn at 6000 shows page 2, and the turn at
        // 9000 must bring back page 0 even though loop is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, pager.getCurrentItem());

        ((View) items.get(2).getParent()).performClick();
        assertEquals(2, clicked[0]);
    }
}
