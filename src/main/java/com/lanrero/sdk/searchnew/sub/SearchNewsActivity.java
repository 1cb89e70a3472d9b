/*
 * Lists entertainment news followed by activities in one vertical container, each entry shown as a
 * row built from the item_news_list layout. start copies both lists into ArrayLists and puts them
 * in the Intent as Serializable extras. onCreate reads them back under the same keys, builds one
 * row per entry and sends clicks to JumpHelper. Either list may be absent or empty, in which case
 * its section is skipped.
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
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.lanrero.sdk.searchnew.model.ActivityItem;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchNewsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_search_news);
        initTopBar("资讯&活动");
        // These keys must match the ones used in start. The casts hold because start always writes
        // ArrayList instances.
        ArrayList<EntNewsBean> newsList = (ArrayList<EntNewsBean>) getIntent().getSerializableExtra("key_news");
        ArrayList<ActivityItem> activities = (ArrayList<ActivityItem>) getIntent().getSerializableExtra("key_activities");
        LinearLayout container = findViewById(R.id.container);
        // News rows are added first, so the order is all news, then all activities.
        if (newsList != null && newsList.size() != 0) {
            for (EntNewsBean bean : newsList) {
                // The like count is shown as text, and the views column is left blank for every
                // news row.
                View view = createItemView(bean.getThumb(), bean.getTitle(), bean.getLikes() + "", "");
                view.setOnClickListener(v -> onEntNewsClicked(bean, v));
                container.addView(view);
            }
        }
        // 添加活动
        if (activities != null && activities.size() != 0) {
            for (ActivityItem bean : activities) {
                // Activity rows use the banner as the cover and leave both count columns blank.
                View view = createItemView(bean.getBanner(), bean.getTitle(), "", "");
                view.setOnClickListener(v -> onActivityClicked(bean, v));
                container.addView(view);
            }
        }
    }

    private void onEntNewsClicked(EntNewsBean bean, View view) {
        JumpHelper.openEntNews(this, bean);
    }

    private void onActivityClicked(ActivityItem bean, View view) {
        JumpHelper.openSearchResult(this, bean);
    }

    /**
     * The row is inflated with no parent, so addView gives it default layout params instead of the
     * XML root's own.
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
     * Copying into ArrayList gives putExtra a Serializable type. Both arguments must be non-null,
     * because the ArrayList copy constructor throws on null.
     */
    public static void start(Activity activity, List<EntNewsBean> newsList, List<ActivityItem> activities) {
        Intent intent = new Intent(activity, SearchNewsActivity.class);
        ArrayList<EntNewsBean> arrayList = new ArrayList<>(newsList);
        ArrayList<ActivityItem> activityList = new ArrayList<>(activities);

        intent.putExtra("key_news", arrayList);
        intent.putExtra("key_activities", activityList);
        activity.startActivity(intent);
    }
}
