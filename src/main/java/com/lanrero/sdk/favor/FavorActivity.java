/*
 * Shows the logged-in user's favourites as one or two tab pages in a pager with swiping turned
 * off, so pages change only through the two tab labels. initTabs fills the shared fragments list
 * from the launch type and AppState.labelEnabled. initViewPager then serves that list to the pager
 * and selects page 0. The edit button toggles an edit mode that reaches only the page at
 * currentTab, and selectTab leaves edit mode before it moves currentTab, so entering and leaving
 * reach the same page.
 */
package com.lanrero.sdk.favor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.favor.fragment.FavorFilmFragment;
import com.lanrero.sdk.favor.fragment.FavorResourceFragment;
import com.lanrero.sdk.favor.fragment.FavorSmallVideoFragment;
import com.lanrero.sdk.favor.fragment.FavorTabFragment;
import com.lanrero.sdk.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class FavorActivity extends BaseActivity {

    /**
     * Pages in tab order, index 0 for the left tab and 1 for the right; the pager adapter reads
     * this list and replaces entries in it.
     */
    private List<FavorTabFragment> fragments = new ArrayList<>();
    private CustomScrollViewPager pager;

    private TextView leftTab;
    private TextView rightTab;
    private TextView editButton;
    private FavorTabFragment leftFragment;
    private FavorTabFragment rightFragment;
    /**
     * True from enterEditMode until exitEditMode; decides which of the two the edit button calls.
     */
    private boolean editing = false;
    /**
     * Index into fragments of the shown page; both edit-mode methods use it to pick the page they
     * notify.
     */
    private int currentTab = 0;
    /**
     * Launch type from the intent: 0 builds the two-page layout, 1 a single
     * FavorSmallVideoFragment page, any other value no page.
     */
    private int favorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_favor);

        LinearLayout top_bar = findViewById(com.lanrero.framework.R.id.top_bar);
        top_bar.addView(createStatusBarView(), 0);

        findViewById(com.lanrero.framework.R.id.top_bar_left_view).setOnClickListener(this::onBackClick);
        // initTabs must run before initViewPager, because the adapter's count and the single-page
        // check in selectTab read the list it fills.
        initTabs();
        initViewPager();

        findViewById(R.id.left_tab).setOnClickListener(this::onLeftTabClick);
        findViewById(R.id.right_tab).setOnClickListener(this::onRightTabClick);
        editButton = findViewById(R.id.edit_bt);
        editButton.setOnClickListener(this::onEditClick);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void onLeftTabClick(View view) {
        selectTab(0);
    }

    private void onRightTabClick(View view) {
        selectTab(1);
    }

    private void onEditClick(View view) {
        if (editing)
            exitEditMode();
        else
            enterEditMode();
    }

    /**
     * 初始化所有的所有标签页
     */
    private void initTabs() {
        // A missing extra reads as 0, the two-page layout.
        favorType = getIntent().getIntExtra("favor_type", 0);

        leftTab = findViewById(R.id.left_tab);
        rightTab = findViewById(R.id.right_tab);

        // 业务扩展：只显示单个标签页
        if (AppState.labelEnabled) {
            leftTab.setText("我的收藏");
            leftFragment = new FavorResourceFragment();
            fragments.add(leftFragment);
            // With labels enabled only this one page is added, whatever favor_type holds.
            return;
        }

        if (favorType == 0) {
            leftTab.setText("剧集");
            // 初始化左边标签页
            leftFragment = new FavorResourceFragment();
            // 初始化右边标签页
            rightTab.setText("剧单");
            rightFragment = new FavorFilmFragment();

        } else if (favorType == 1) {
            leftTab.setText("我的收藏");
            leftFragment = new FavorSmallVideoFragment();

        } else {
            // Returns with fragments still empty, so the pager gets no pages.
            ToastUtil.showToast("FavorActivity unsupported favorType");
            return;
        }

        // Only pages set by the branches above are added; favorType 1 leaves rightFragment null,
        // giving one page.
        if (leftFragment != null)
            fragments.add(leftFragment);
        if (rightFragment != null)
            fragments.add(rightFragment);
    }

    /**
     * 初始化标签页内容
     */
    private void initViewPager() {
        pager = findViewById(R.id.favor_view_pager);
        pager.setCanScroll(false);
        // A limit of 3 is above the two pages at most, so no page is torn down when the other is
        // selected and each keeps its loaded list.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the fragment manager may hand back a restored instance, so the
                // list is pointed at whatever the pager actually shows.
                FavorTabFragment fragment = (FavorTabFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Selecting page 0 here also applies the first tab styling.
        selectTab(0);
    }

    /**
     * 选择一个标签页
     */
    private void selectTab(int index) {
        // Must run before currentTab changes, since exitEditMode acts on
        // fragments.get(currentTab); after the change the old page would be left in edit mode.
        if (editing) // 退出全部选择状态
            exitEditMode();

        currentTab = index;
        // Passing false switches pages without the scroll animation.
        pager.setCurrentItem(index, false);

        // With one page the right tab is hidden and the left shown as a plain title, so the
        // two-tab styling below is skipped.
        if (fragments.size() == 1) {
            rightTab.setVisibility(View.GONE);
            leftTab.setTextColor(Color.parseColor("#ffffff"));
            leftTab.setTextSize(18);
            return;
        }
        // The selected tab gets its selected background and #FF719B text, the other its normal
        // background and white text; for example, selectTab(1) from the right label styles the
        // right tab as selected.
        if (index == 0) {
            leftTab.setBackgroundResource(R.drawable.bg_text_left_selected);
            rightTab.setBackgroundResource(R.drawable.bg_text_right_normal);
            leftTab.setTextColor(Color.parseColor("#FF719B"));
            rightTab.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (index == 1) {
            leftTab.setBackgroundResource(R.drawable.bg_text_left_normal);
            rightTab.setBackgroundResource(R.drawable.bg_text_right_selected);
            leftTab.setTextColor(Color.parseColor("#FFFFFF"));
            rightTab.setTextColor(Color.parseColor("#FF719B"));
        }
    }

    private void enterEditMode() {
        // 通知当前Fragment显示编辑模式
        FavorTabFragment fragment = fragments.get(currentTab);
        // dispatchPending is the call each page uses to turn on its own edit mode, such as the
        // delete buttons in its list.
        fragment.dispatchPending();
        editing = true;
        editButton.setText("取消");
    }

    private void exitEditMode() {
        // 通知当前Fragment取消编辑模式
        FavorTabFragment fragment = fragments.get(currentTab);
        fragment.exitEditMode();
        editing = false;
        editButton.setText("编辑");
    }

    public static void start(Activity context) {
        startWithType(context, 0);
    }

    public static void startMyFavorites(Activity context) {
        startWithType(context, 1);
    }

    /**
     * Opens the screen only for a logged-in user and otherwise shows a toast. type travels as
     * favor_type: startMyFavorites passes 1, which gives a single small-video page unless labels
     * are enabled.
     */
    private static void startWithType(Activity context, int type) {
        if (LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, FavorActivity.class);
            intent.putExtra("favor_type", type);
            context.startActivity(intent);
        } else {
            ToastUtil.showToast("需要先登陆");
        }
    }

}
