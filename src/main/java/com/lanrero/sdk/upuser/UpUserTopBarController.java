/*
 * Drives the profile page's collapsing header: it puts a status-bar view at the top of the bar and
 * adds a transparent spacer of the bar's height to the info area, so content starts below the
 * overlaying bar. It then sizes a colour block to match the info area. It also watches app bar
 * offsets and fades the compact title info in past half of the collapsible span and out below it.
 * Layout steps are chained with post calls because each one needs a height measured by the
 * previous layout pass.
 */
package com.lanrero.sdk.upuser;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.lanrero.framework.listener.AnimationEndListener;
import com.lanrero.sdk.R;
import com.google.android.material.appbar.AppBarLayout;

public class UpUserTopBarController {
    /**
     * Source of every view; start must run after the activity's content view is set.
     */
    private UpUserInfoActivity activity;
    private LinearLayout topBarLayout;
    private LinearLayout upInfoLayout;
    private View expandedContainer;
    private View topColorBackground;
    private AppBarLayout appBar;
    /**
     * Stays 0 until addTopSpacer runs after the first layout, so offset checks before then use a
     * zero bar height.
     */
    private int topBarHeight;
    private View titleBarInfoLayout;

    public UpUserTopBarController(UpUserInfoActivity activity) {
        this.activity = activity;
    }

    public void start() {
        bindViews();
    }

    private void bindViews() {
        topBarLayout = activity.findViewById(R.id.top_bar_layout);
        upInfoLayout = activity.findViewById(R.id.up_info_layout);
        expandedContainer = activity.findViewById(R.id.top_bar_expanded_container);
        topColorBackground = activity.findViewById(R.id.top_color_bg);
        appBar = activity.findViewById(R.id.app_bar);
        titleBarInfoLayout = activity.findViewById(R.id.title_bar_info_layout);

        setupAppBar();
    }

    private void setupAppBar() {
        // 在顶栏最前面插入占位控件
        View statusBarView = activity.createStatusBarView();
        topBarLayout.addView(statusBarView, 0);
        // 顶栏布局完成后，按其高度为信息区加入占位控件
        topBarLayout.post(this::addTopSpacer);

        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));
    }

    private void addTopSpacer() {
        topBarHeight = topBarLayout.getHeight();
        View spacerView = new View(activity);
        // Full width and exactly the bar's measured height, which pushes the info content down by
        // the height of the bar.
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(-1, topBarHeight));
        spacerView.setBackgroundResource(android.R.color.transparent);
        upInfoLayout.addView(spacerView, 0);
        // 折叠后至少保留顶栏的高度
        expandedContainer.setMinimumHeight(topBarHeight);
        // Posted again because upInfoLayout's height includes the spacer only after the next
        // layout.
        upInfoLayout.post(this::syncColorBackground);
    }

    private void syncColorBackground() {
        // 让顶部色块与信息区同高
        ViewGroup.LayoutParams params = topColorBackground.getLayoutParams();
        params.height = upInfoLayout.getHeight();
        topColorBackground.setLayoutParams(params);
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when expanded and grows negative while collapsing; with a 600 px
        // info area and a 200 px bar the threshold is 200, so -250 shows the title info and -150
        // hides it.
        if(Math.abs(verticalOffset) > (upInfoLayout.getHeight() - topBarHeight) /2 ) {
            showTopBarInfo();
        } else {
            hideTopBarInfo();
        }
    }

    private void showTopBarInfo() {
        // The visibility check makes repeated offset callbacks a no-op, so the fade is not
        // restarted on every scroll step.
        if(topColorBackground.getVisibility() == View.VISIBLE ) return;
        topColorBackground.setVisibility(View.VISIBLE);
        titleBarInfoLayout.setVisibility(View.VISIBLE);
        Animation titleBarInfoLayoutShowAnimation = createFadeInAnimation();
        // The end listener reapplies the shown state once the fade finishes.
        titleBarInfoLayoutShowAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topColorBackground.setVisibility(View.VISIBLE);
                titleBarInfoLayout.setVisibility(View.VISIBLE);
            }
        });
        titleBarInfoLayout.setAnimation(titleBarInfoLayoutShowAnimation);
        titleBarInfoLayoutShowAnimation.start();
    }

    private void hideTopBarInfo() {
        // Same guard as showTopBarInfo, keyed on the colour block's visibility.
        if(topColorBackground.getVisibility() == View.GONE) return;
        topColorBackground.setVisibility(View.GONE);
        titleBarInfoLayout.setVisibility(View.GONE);

        // Each view gets its own fade-out instance; only the title info's instance carries the end
        // listener.
        Animation titleBgHideAnimation = createFadeOutAnimation();
        topColorBackground.setAnimation(titleBgHideAnimation);
        titleBgHideAnimation.start();
        Animation titleBarInfoLayoutHideAnimation = createFadeOutAnimation();
        titleBarInfoLayoutHideAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topColorBackground.setVisibility(View.GONE);
                titleBarInfoLayout.setVisibility(View.GONE);
            }
        });
        titleBarInfoLayout.setAnimation(titleBarInfoLayoutHideAnimation);
        titleBarInfoLayoutHideAnimation.start();
    }

    /**
     * Goes from transparent to opaque over 500 ms; a new instance is built per call because
     * callers attach their own listener.
     */
    private Animation createFadeInAnimation() {
        Animation showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(500);
        return showAnimation;
    }

    private Animation createFadeOutAnimation() {
        Animation hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(500);
        return hideAnimation;
    }
}
