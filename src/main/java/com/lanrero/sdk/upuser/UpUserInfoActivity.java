/*
 * Shows one user's profile page for an id passed in the launching intent: a header with avatar,
 * name, counts and signature, a pair of follow buttons, and a single video tab. onCreate wires the
 * collapsing top bar, reads the id, binds views and tabs, and then fetches the profile on a
 * background executor. The result is bound on the main thread through a weak reference. The
 * fetched UPUserBean is kept in upUser; both follow handlers flip its follow flag, and
 * updateFollowButton restyles the buttons from it.
 */
package com.lanrero.sdk.upuser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.tab.TabItem;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.bean.UPUserBean;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.upuser.videolist.UpUserVideoFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpUserInfoActivity extends BaseActivity {

    private View topBarLeftView;
    private ImageView titleBarAvatar;
    private TextView topBarTitle;
    private View titleBarFollowButton;
    private View topBarRightView;
    private ImageView upAvatar;
    private TextView upName;
    private TextView fansNumText;
    private TextView followedNumText;
    private TextView upFollowButton;
    private TextView userSignText;
    /**
     * Null until the background fetch is bound; follow handlers check it before use.
     */
    private UPUserBean upUser;
    /**
     * Profile owner id from the intent extra, 0 when the extra is absent; compared with the
     * logged-in uid to decide own-profile behaviour.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because the top bar controller and initViews both
        // look up views in it.
        setTransparentContentView(R.layout.activity_up_user_info);
        new UpUserTopBarController(this).start();
        // Read before initViews and setupTabs, since both depend on the id.
        userId = getIntent().getIntExtra("key_user_id", 0);
        initViews();
        setupTabs();
        // Started last so every view that bindUser touches already exists.
        loadUser(this);
    }

    private void initViews() {
        topBarLeftView = findViewById(R.id.top_bar_left_view);
        titleBarAvatar = findViewById(R.id.title_bar_avatar);
        topBarTitle = findViewById(R.id.top_bar_title_view);
        titleBarFollowButton = findViewById(R.id.title_bar_follow_bt);
        topBarRightView = findViewById(R.id.top_bar_right_view);
        upAvatar = findViewById(R.id.up_avatar);
        upName = findViewById(R.id.up_name);
        fansNumText = findViewById(R.id.fans_num_tv);
        followedNumText = findViewById(R.id.followed_num_tv);
        upFollowButton = findViewById(R.id.up_follow_bt);
        userSignText = findViewById(R.id.user_sign_tv);

        topBarLeftView.setOnClickListener(this::onBackClick);
        titleBarFollowButton.setOnClickListener(this::onFollowClick);
        topBarRightView.setOnClickListener(this::onTopRightClick);
        upFollowButton.setOnClickListener(this::onFollowToggleClick);

        // On your own profile, both follow buttons stay hidden. updateFollowButton keeps the
        // title-bar button hidden there as well.
        if (userId == LoginManager.getInstance().getUidAsInt()) {
            upFollowButton.setVisibility(View.GONE);
            titleBarFollowButton.setVisibility(View.GONE);
        } else {
            upFollowButton.setVisibility(View.VISIBLE);
            titleBarFollowButton.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onFollowClick(View v) {
        // Title-bar button: always sends false as the second argument, whatever the current state,
        // and handles the reply in onFollowResult.
        ResourceApi.followUpUser(userId, false, this::onFollowResult);
    }

    private void onFollowResult(HttpResponse response) {
        if (response.isSuccess()) {
            ToastUtil.showToast("关注成功");
            // The toast shows on any success, but the local state only changes once the profile
            // has loaded.
            if (upUser == null) return;
            // Flips the stored flag (1 becomes 0, 0 becomes 1) instead of reloading, then restyles
            // both buttons from it.
            upUser.setIsFollowed(upUser.isFollowed() ? 0 : 1);
            updateFollowButton();
        }
    }

    private void onTopRightClick(View v) {
        JumpHelper.shareApp(this);
    }

    private void onFollowToggleClick(View v) {
        // Ignored until the profile has loaded, since the current follow state comes from upUser.
        if (upUser == null) return;
        // Passes the current followed flag, so the same button serves both follow and unfollow.
        ResourceApi.followUpUser(userId, upUser.isFollowed(), this::onUnfollowResult);
    }

    private void onUnfollowResult(HttpResponse response) {
        if (response.isSuccess()) {
            // upUser is non-null here because onFollowToggleClick returns early otherwise.
            upUser.setIsFollowed(upUser.isFollowed() ? 0 : 1);
            updateFollowButton();
        }
    }

    private void bindUser(UPUserBean upUserBean) {
        upUser = upUserBean;
        ImageView userMarkIv = findViewById(R.id.up_user_mark_iv);
        if (upUserBean.isUploader()) {
            userMarkIv.setVisibility(View.VISIBLE);
        } else {
            userMarkIv.setVisibility(View.GONE);
        }
        ImageLoader.load(titleBarAvatar, upUserBean.getAvatar(), R.mipmap.mine_icon_head);
        ImageLoader.load(upAvatar, upUserBean.getAvatar(), R.mipmap.mine_icon_head);
        topBarTitle.setText(upUserBean.getName());
        upName.setText(upUserBean.getName());
        // The follower count goes through formatCount, so 25300 shows as 2万; the following count
        // is shown raw.
        fansNumText.setText("粉丝" + formatCount(upUserBean.getFollowerCount()));
        followedNumText.setText("关注：" + upUserBean.getFollowingCount());
        // Called after upUser is assigned, because it reads the follow flag from it.
        updateFollowButton();
        String sign = upUserBean.getSign();
        if (!TextUtils.isEmpty(sign)) {
            userSignText.setText(sign);
        } else {
            // With an empty or null signature, the owner sees a prompt to add one and visitors get
            // the line hidden.
            if (userId == LoginManager.getInstance().getUidAsInt()) {
                userSignText.setText("填写个人签名更容易获得关注噢～");
            } else {
                userSignText.setVisibility(View.GONE);
            }
        }
    }

    private void updateFollowButton() {
        // Requires upUser to be non-null; both callers reach here only after it is set.
        if (upUser.isFollowed()) {
            titleBarFollowButton.setVisibility(View.GONE);
            upFollowButton.setText("已关注");
            upFollowButton.setTextColor(Color.parseColor("#FFFFFF"));
            upFollowButton.setBackgroundResource(R.drawable.btn_community_star_transparent);
        } else {
            // When not followed, the title-bar button comes back unless this is the viewer's own
            // profile, matching initViews.
            titleBarFollowButton.setVisibility(userId == LoginManager.getInstance().getUidAsInt() ? View.GONE : View.VISIBLE);
            upFollowButton.setText("+关注");
            upFollowButton.setTextColor(Color.parseColor("#FF698C"));
            upFollowButton.setBackgroundResource(R.drawable.btn_community_star_white);
        }
    }

    /**
     * Counts below 10000 print as-is; larger ones use integer division by 10000 and drop the
     * remainder, so 10000 and 19999 both give 1万.
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return "" + count;
        }
        return count / 10000 + "万";
    }

    private void setupTabs() {
        List<TabItem> tabs = new ArrayList<>();
        TabItem videoTab = new TabItem();
        videoTab.title = "视频";
        // The only tab; the fragment gets the same user id so it lists this user's videos.
        videoTab.fragment = new UpUserVideoFragment(userId);
        tabs.add(videoTab);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabMode(0);
        CustomScrollViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter hands out the prebuilt fragment instances from tabs rather than creating new
        // ones.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).fragment;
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
        // Called after the adapter is set, so the tab layout can read page titles from it.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Static, holding only a weak reference, so the pending request does not keep a closed
     * activity reachable; userId is copied so the background lambda never touches the activity.
     */
    private static void loadUser(UpUserInfoActivity activity) {
        int userId = activity.userId;
        WeakReference<UpUserInfoActivity> ref = new WeakReference<>(activity);
        AppExecutor.execute(() -> fetchUser(userId, ref));
    }

    private static void fetchUser(int userId, WeakReference<UpUserInfoActivity> ref) {
        // Runs on the executor thread, where the call blocks; the result is handed back to the
        // main thread for view updates.
        UPUserBean beans = ResourceApi.getUpUserInfo(userId);
        AppContext.runOnMain(() -> deliverUser(ref, beans));
    }

    private static void deliverUser(WeakReference<UpUserInfoActivity> ref, UPUserBean beans) {
        UpUserInfoActivity activity = ref.get();
        // Binding is skipped only when the activity has already been garbage-collected.
        if (activity == null) return;
        activity.bindUser(beans);
    }

    /**
     * Launcher; the extra key must match the one read in onCreate.
     */
    public static void start(Activity activity, int userId) {
        Intent intent = new Intent(activity, UpUserInfoActivity.class);
        intent.putExtra("key_user_id", userId);
        activity.startActivity(intent);
    }
}
