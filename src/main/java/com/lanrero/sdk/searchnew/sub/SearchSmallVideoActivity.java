/*
 * Lists short-video results as rows in a vertical container and opens SmallDetailActivity for the
 * clicked one. start puts an ArrayList copy of the list under "key_data", and onCreate reads it
 * back, returning early when the extra is absent. Rows reuse the item_news_list layout, filled
 * with the cover, name and like count.
 */
package com.lanrero.sdk.searchnew.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchSmallVideoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_search_small_video);
        initTopBar("短视频");
        ArrayList<ResourceBean> videoList = (ArrayList<ResourceBean>) getIntent().getSerializableExtra("key_data");
        // The title bar is already set, so a missing extra still shows an empty screen.
        if (videoList == null) return;

        LinearLayout container = findViewById(R.id.container);
        for (ResourceBean bean : videoList) {
            // The views column is always passed as an empty string.
            View view = createItemView(bean.getCoverUrlH(), bean.getName(), bean.getLikes() + "", "");
            view.setOnClickListener(v -> onVideoClicked(bean, v));
            container.addView(view);
        }
    }

    private void onVideoClicked(ResourceBean bean, View view) {
        SmallDetailActivity.startNormal(this, bean);
    }

    /**
     * Inflated with a null parent, so the row gets default layout params from addView.
     */
    private View createItemView(String coverUrl, String name, String likes, String views) {
        View view = View.inflate(this, R.layout.item_news_list, null);
        RoundedImageView coverView = view.findViewById(R.id.cover_view);
        TextView nameView = view.findViewById(R.id.title_view);
        TextView likesView = view.findViewById(R.id.favor_view);
        TextView viewsView = view.findViewById(R.id.view_count_view);
        ImageLoader.load(coverView, coverUrl);
        nameView.setText(name);
        likesView.setText(likes);
        viewsView.setText(views);
        return view;
    }

    /**
     * dataList must be non-null, because the ArrayList copy constructor throws on null. The copy
     * gives putExtra a Serializable type.
     */
    public static void start(Activity activity, List<ResourceBean> dataList) {
        Intent intent = new Intent(activity, SearchSmallVideoActivity.class);
        ArrayList<ResourceBean> arrayList = new ArrayList<>(dataList);

        intent.putExtra("key_data", arrayList);
        activity.startActivity(intent);
    }
}
