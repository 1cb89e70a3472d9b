/*
 * Shows a fixed-title hot-list screen with one tab per sub-module of the passed video module, each
 * tab backed by a HotListFragment for that sub-module's category. start() puts the module and a
 * tab title into the intent. onCreate reads the module back, and setupViewPager builds the tabs,
 * attaches them to the pager and moves to the tab whose title matches.
 */
package com.lanrero.sdk.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.tab.TabItem;
import com.lanrero.sdk.home.fragment.HotListFragment;
import com.lanrero.sdk.resource.bean.VideoModuleBean;

import java.util.ArrayList;
import java.util.List;

public class HotListActivity extends BaseActivity{
    private static final String TAG = HotListActivity.class.getSimpleName();
    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.view_pager) CustomScrollViewPager viewPager;
    private VideoModuleBean videoModule;
    private List<VideoModuleBean.SubVideoModuleBean> subModules;
    private List<TabItem> tabItems;

    public static void start(Context context, VideoModuleBean videoModuleBean, String menuTitle) {
        Intent starter = new Intent(context, HotListActivity.class);
        starter.putExtra("key_video_module_bean", videoModuleBean);
        starter.putExtra("key_init_index_title", menuTitle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_hot_lsit);
        initTopBar("热门榜单");
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoModule = bundle.getParcelable("key_video_module_bean");
            if (videoModule != null) {
                subModules = videoModule.getList();
            }
        }
        initViews();
    }

    private void initViews(){
        setupViewPager();
    }

    private void setupViewPager(){
        tabItems = new ArrayList<>();
        // A missing bundle or module leaves subModules null, which gives a pager with no tabs.
        if(subModules != null) {
            for (VideoModuleBean.SubVideoModuleBean bean : subModules) {
                TabItem item = new TabItem();
                item.title = bean.getCategoryName();
                HotListFragment fragment = new HotListFragment();
                fragment.setCategoryId(bean.getCategory_id());
                item.fragment = fragment;
                tabItems.add(item);
            }
        }
        // The adapter reads tabItems, which is fully built above before the pager asks for pages;
        // tab titles come from each sub-module's category name.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return tabItems.get(i).fragment;
            }

            @Override
            public int getCount() {
                return tabItems.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabItems.get(position).title;
            }
        });

        tabLayout.setTabMode(0);
        tabLayout.setupWithViewPager(viewPager);

        String title = getIntent().getStringExtra("key_init_index_title");
        // The first tab whose title equals the requested one is selected, and with no match the
        // pager stays on page 0. TextUtils.equals counts two nulls as equal, so a null title
        // matches the first tab with a null category name.
        for (int i = 0; i < tabItems.size(); i++) {
            if (TextUtils.equals(title, tabItems.get(i).title)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
