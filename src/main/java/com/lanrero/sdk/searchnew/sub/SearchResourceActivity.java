/*
 * Shows film and TV results passed in through the Intent, one row per ResourceBean, and opens the
 * detail screen on click. start copies the list into an ArrayList under "key_data" and onCreate
 * reads it back. A missing extra leaves only the title bar. Each optional line (year, cast, score
 * with episode) is hidden when its source text is empty.
 */
package com.lanrero.sdk.searchnew.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

public class SearchResourceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_search_resource);
        initTopBar("影视");
        ArrayList<ResourceBean> dataList = (ArrayList<ResourceBean>) getIntent().getSerializableExtra("key_data");
        // Returning here comes after the content and title bar are set, so the screen still opens
        // with an empty container.
        if (dataList == null) return;

        LinearLayout container = findViewById(R.id.container);
        for (ResourceBean bean : dataList) {
            // Inflating against container with attachToRoot false keeps the XML layout params
            // without attaching the row. The row is added at the end of the loop.
            View root = LayoutInflater.from(this).inflate(R.layout.item_search_resource, container, false);
            ImageView coverView = root.findViewById(R.id.resource_cover);
            TextView nameView = root.findViewById(R.id.resource_name);
            TextView timeView = root.findViewById(R.id.resource_time);
            TextView castView = root.findViewById(R.id.resource_cast);
            TextView scoreEpisodeView = root.findViewById(R.id.resource_score_episode);

            ImageLoader.load(coverView, bean.getCoverUrlH());
            nameView.setText(bean.getName());

            // Each optional line is set explicitly to VISIBLE or GONE, so the result does not
            // depend on the layout's default visibility.
            if (TextUtils.isEmpty(bean.getScreenTimeToYear())) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText("上映时间：" + bean.getScreenTimeToYear());
            }

            if (TextUtils.isEmpty(bean.getCast())) {
                castView.setVisibility(View.GONE);
            } else {
                castView.setVisibility(View.VISIBLE);
                castView.setText("主演：" + bean.getCast());
            }

            // Visibility depends only on the episode text, so the score is shown whenever episode
            // text exists, even when the score is zero.
            if (TextUtils.isEmpty(bean.getEpisodeNowFormat())) {
                scoreEpisodeView.setVisibility(View.GONE);
            } else {
                scoreEpisodeView.setVisibility(View.VISIBLE);
                // The stored score is divided by ten for display. For example, 85 becomes 8.5 and
                // appears as "8.5 " followed by the episode text.
                float score = bean.getScore() / 10f;
                scoreEpisodeView.setText(score + " " + bean.getEpisodeNowFormat());
            }

            root.setOnClickListener(v -> onResourceClicked(bean, v));
            container.addView(root);
        }
    }

    private void onResourceClicked(ResourceBean bean, View v) {
        YSDetailActivityN.startDetail(this, bean);
    }

    /**
     * dataList must be non-null, because the ArrayList copy constructor throws on null. The copy
     * gives putExtra a Serializable type.
     */
    public static void start(Activity activity, List<ResourceBean> dataList) {
        Intent intent = new Intent(activity, SearchResourceActivity.class);
        ArrayList<ResourceBean> arrayList = new ArrayList<>(dataList);

        intent.putExtra("key_data", arrayList);
        activity.startActivity(intent);
    }
}
