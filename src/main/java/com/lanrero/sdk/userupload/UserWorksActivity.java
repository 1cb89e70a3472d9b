/*
 * Shows the user's works screen with two tabs: published works and drafts, each backed by its own
 * fragment. The pager is created by the page view's fragment and handed back through a configurer
 * callback, and the tab strip is wired to it only then. Each tab gets a custom view whose count
 * text view is passed to the matching fragment. The upload button first runs a server permission
 * check, and only then opens the video chooser.
 */
package com.lanrero.sdk.userupload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.GenericNewsFragment;
import com.lanrero.sdk.resource.api.ShieldWordApi;
import com.lanrero.sdk.userupload.fragment.DraftsFragment;
import com.lanrero.sdk.userupload.fragment.WorksFragment;
import com.lanrero.sdk.widget.PageFragmentView;

public class UserWorksActivity extends BaseActivity {

    private TabLayout tabLayout;
    private PageFragmentView pageView;
    /**
     * The pager fragment owns the ViewPager; this activity only adds tabs and is told when the
     * pager exists.
     */
    private GenericNewsFragment pagerFragment;
    private WorksFragment publishedWorksFragment;
    private DraftsFragment draftsFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_user_works);
        initTopBar("我的作品");

        findViewById(R.id.upload_view).setOnClickListener(this::onUploadClick);
        tabLayout = findViewById(R.id.tab_layout);
        pageView = findViewById(R.id.page_view);
        pagerFragment = pageView.getPagerFragment();
        publishedWorksFragment = new WorksFragment();
        draftsFragment = new DraftsFragment();
        // Tab order matters: setupTabs gives the first count view to the works fragment and the
        // second to the drafts fragment, matching this order.
        pagerFragment.addTab("我的作品", publishedWorksFragment);
        pagerFragment.addTab("草稿箱", draftsFragment);
        // Tab setup must wait for this callback, since the pager and its adapter do not exist
        // before it.
        pagerFragment.setConfigurer(this::onPagerReady);
    }

    private void onUploadClick(View v) {
        // The chooser opens only from the callback, once the server has answered successfully.
        ShieldWordApi.checkUserAuth(1, this::handleUploadCheck);
    }

    private void handleUploadCheck(HttpResponse resp) {
        if (resp.isSuccess()) {
            VideoChooseActivity.start(this);
        } else {
            // On failure, the reason is read from the response data and shown along with the
            // response code, so the user sees why the upload is blocked.
            String reason = JsonUtil.getStringFromJson("reason", resp.getData());
            ToastUtil.showToast("无法上传视频，code=" + resp.getCode() + ", reason=" + reason);
        }
    }

    private void onPagerReady(CustomScrollViewPager pager) {
        setupTabs(pager);
        pager.setCanScroll(true);
    }

    private void setupTabs(CustomScrollViewPager pager) {
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabMode(0);
        tabLayout.setIndicatorTopOffset(DensityUtils.dp2px(this, 5.0F));

        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are no pages to title, so the default tabs are left as they are.
        if (adapter == null) {
            return;
        }
        // Each tab's default look is replaced by an inflated view holding the page title and a
        // count text view that a fragment fills in later.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = View.inflate(this, R.layout.view_works_tab_item, null);
                TextView name = tabView.findViewById(R.id.name);
                name.setText(adapter.getPageTitle(i));
                TextView numView = (TextView) tabView.findViewById(R.id.num);
                if (i == 0) {
                    publishedWorksFragment.setCountView(numView);
                } else if (i == 1) {
                    draftsFragment.setCountView(numView);
                }
                tab.setCustomView(tabView);
            }
        }
        // When the user switches pages, the indicator is shortened so its end lines up with the
        // selected tab's title instead of the full tab width.
        pager.addOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                final TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    View tabView = tab.getCustomView();
                    if (tabView != null) {
                        TextView name = tabView.findViewById(R.id.name);
                        // The gap is the tab's width minus its title's width; a 120 px tab with an
                        // 80 px title gives an end padding of 40 px.
                        int right = tabView.getWidth() - name.getWidth();
                        tabLayout.setIndicatorPaddingEnd(right);
                    }
                }
            }
        });
        // Posted so it runs after layout; before that the views have no width and the padding
        // would come out as zero.
        tabLayout.post(() -> updateIndicatorPadding(pager));
    }

    /**
     * Applies the same padding rule as the page listener, but to whichever page is current when
     * the tabs are first laid out.
     */
    private void updateIndicatorPadding(CustomScrollViewPager pager) {
        final TabLayout.Tab tab = tabLayout.getTabAt(pager.getCurrentItem());
        if (tab != null) {
            View tabView = tab.getCustomView();
            if (tabView != null) {
                TextView name = tabView.findViewById(R.id.name);
                int right = tabView.getWidth() - name.getWidth();
                tabLayout.setIndicatorPaddingEnd(right);
            }
        }
    }

    public static void start(Activity en) {
        en.startActivity(new Intent(en, UserWorksActivity.class));
    }
}
