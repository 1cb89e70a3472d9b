/*
 * Shows three tabs (my comments, replies to me, likes received) as pages of a view pager, each
 * backed by a FollowStateFragment subclass. onCreate sets the transparent layout, adds the status
 * bar spacer and title, binds views, then builds the tabs; tabs must be filled before the adapter
 * is set, because the adapter reads from it on every call.
 */
package com.lanrero.sdk.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.comment.fragment.MyCommentFragment;
import com.lanrero.sdk.comment.fragment.MyCommentLikeFragment;
import com.lanrero.sdk.comment.fragment.MyCommentReplyFragment;
import com.lanrero.sdk.commonui.tab.TabItem;

import java.util.ArrayList;
import java.util.List;

public class MyNewsActivity extends BaseActivity {
    private static final String TAG = MyNewsActivity.class.getSimpleName();

    /**
     * 直接启动
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyNewsActivity.class);
        activity.startActivity(intent);
    }


    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    CustomScrollViewPager viewPager;

    //fragment
    private FollowStateFragment myCommentsFragment;
    private FollowStateFragment replyFragment;
    private FollowStateFragment likeFragment;
    /**
     * Order here is tab order: index i in the pager is tabs.get(i).
     */
    private List<TabItem> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明状态栏
        setTransparentContentView(R.layout.activity_my_news);

        LinearLayout topBar = findViewById(R.id.ys_activity_title_top);
        topBar.addView(createStatusBarView(), 0);
        ((TextView) findViewById(R.id.top_bar_title_view)).setText("我的消息");
        findViewById(R.id.ys_activity_title_top).setBackgroundResource(R.drawable.ys_bg_common_top);

        // Binding must precede initViews, which uses tabLayout and viewPager.
        ButterKnife.bind(this);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // Tapping the back area in the title bar just finishes the activity.
        findViewById(R.id.ys_search_title_left_layout).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initViews() {
        setupTabs();
    }

    private void setupTabs() {
        // Fragments are created once here and handed to the adapter; FragmentPagerAdapter asks
        // getItem only for positions it has no fragment for yet.
        myCommentsFragment = new MyCommentFragment();
        replyFragment = new MyCommentReplyFragment();
        likeFragment = new MyCommentLikeFragment();

        tabs = new ArrayList<>();
        TabItem tabItem1 = new TabItem();
        tabItem1.title = "我的评论";
        tabItem1.fragment = myCommentsFragment;
        tabs.add(tabItem1);

        TabItem tabItem2 = new TabItem();
        tabItem2.title = "回复我的";
        tabItem2.fragment = replyFragment;
        tabs.add(tabItem2);

        TabItem tabItem3 = new TabItem();
        tabItem3.title = "我收到的赞";
        tabItem3.fragment = likeFragment;
        tabs.add(tabItem3);

        // 20 dp converted to pixels for the current screen density; e.g. at density 3 the
        // indicator is 60 px wide.
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dipToPx(this, 20.0F));

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Returns the prebuilt fragment rather than a new one, so the same instance serves
                // its position while the adapter lives.
                return tabs.get(i).fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).title;
            }
        });

        tabLayout.setupWithViewPager(viewPager);
    }
}
