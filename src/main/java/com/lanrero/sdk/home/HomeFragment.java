/*
 * Hosts the home screen: a top bar with search and play-record entries above a tab strip and
 * ViewPager of category pages. onCreateView inflates the layout, binds the views, adds a
 * status-bar spacer when needed and then creates a HomeListPresenter and starts a load. The
 * presenter reports back through the HomeCallback methods. onTypes rebuilds the titles and
 * fragments lists that the pager adapter reads, and onHomeData and onTypeClassify push content
 * into the matching pages. Pull-to-refresh calls load again.
 */
package com.lanrero.sdk.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.analytics.VideoUpdateChecker;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.home.fragment.AllClassifyFragment;
import com.lanrero.sdk.home.fragment.ClassifyFragment;
import com.lanrero.sdk.home.presenter.HomeListPresenter;
import com.lanrero.sdk.record.YSPlayRecordActivity;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ClassifyBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagListBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.search.YSSearchActivity;
import com.lanrero.sdk.searchnew.SearchActivityN;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends FollowStateFragment implements SwipeRefreshLayout.OnRefreshListener, HomeListPresenter.HomeCallback, HomeTabHost {

    private View rootView ;
    private FragmentActivity activity ;
    private View searchBar , recordIcon ;
    private TextView searchHint;
    private View emptyLayout , loadingLayout ;
    private TabLayout tabLayout ;
    private ViewPager viewPager ;
    private HomePagerAdapter pagerAdapter ;
    private List<String> titles = new ArrayList<> ();
    private List<FollowStateFragment> fragments = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout ;
    private HomeListPresenter presenter ;
    /**
     * Counter bumped once per HomePagerAdapter created, giving each adapter a distinct high part
     * for its item ids.
     */
    private long pageGeneration ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews must assign refreshLayout, loadingLayout, emptyLayout,
        // viewPager and tabLayout before initPresenter starts a load, because the callbacks that
        // the load triggers write to those views.
        rootView = View.inflate(getContext() , R.layout.ys_fragment_main , null  );
        initTopIcons();
        initViews();
        initStatusBarPadding();
        initPresenter();
        return rootView;
    }

    private void initTopIcons(){
        SdkConfig config = SdkConfig.getInstance();
        ( (ImageView )rootView.findViewById( R.id.ys_main_top_left_ic ) ).setImageResource( config.homeIcon );
        ( (ImageView )rootView.findViewById( R.id.ys_main_top_record_ic ) ).setImageResource( config.recordIcon) ;
        setTopBackground( R.drawable.ys_bg_common_top_new  );
    }

    /**
     * Applies the same background resource to both the top bar and the classify bar.
     */
    private void setTopBackground( int resId ){
        View topBar = rootView.findViewById( R.id.ys_main_top_bar ) ;
        View classifyBar = rootView.findViewById( R.id.ys_main_classify_bar ) ;
        topBar.setBackgroundResource( resId );
        classifyBar.setBackgroundResource( resId );
    }


    private void initViews(){
        activity = getActivity() ;
        searchBar = rootView.findViewById( R.id.ys_search_bar );
        searchHint = ( TextView ) rootView.findViewById( R.id.search_hint );
        recordIcon = rootView.findViewById( R.id.ys_main_top_record_ic ) ;
        tabLayout = rootView.findViewById( R.id.ys_classify_tab );
        viewPager = rootView.findViewById( R.id.ys_classify_pager );
        emptyLayout = rootView.findViewById( R.id.ys_home_empty_layout );
        refreshLayout = rootView.findViewById( R.id.ys_home_empty_refresh );
        loadingLayout = rootView.findViewById( R.id.ys_home_loading_layout );
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);

        tabLayout.applyDefaultStyle();
        tabLayout.setSelectedScaleSize(1 + 0.4F);
        tabLayout.setTabMode(0);
        searchBar.setOnClickListener(this::onSearchClicked);
        recordIcon.setOnClickListener( this::onRecordClicked );
        // Every page change resets the search hint to the same fixed text, whichever page was
        // chosen.
        viewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int i) {
                searchHint.setText("搜索");
            }
        });
    }

    private void onSearchClicked(View view) {
        // With no category pages built, either before onTypes or after an empty result, the older
        // search screen opens; otherwise SearchActivityN opens.
        if( this.fragments.size() == 0 ) {
            YSSearchActivity.start(getActivity());
        } else {
            SearchActivityN.start(getActivity());
        }
    }

    private void onRecordClicked( View view ){
        YSPlayRecordActivity.start( getActivity() );
    }

    /**
     * 选中特定标题的tab
     */
    public boolean selectTab( String title ){
        // Linear search for the first tab whose title equals the argument; TextUtils.equals also
        // counts two nulls as equal. With no match, or before onTypes has filled titles, the pager
        // is left alone and false is returned.
        int index = -1 ;
        for (int i = 0; i < titles.size(); i++) {
            if( TextUtils.equals( title , titles.get( i ) ) ){
                index = i ;
                break;
            }
        }
        if( index != -1 ){ viewPager.setCurrentItem( index , true ); return true ; }
        return false ;
    }

    private void initPresenter(){
        // The presenter takes this fragment as its HomeCallback; checkVideoUpdate is called as
        // soon as load() returns.
        presenter = new HomeListPresenter( this );
        presenter.load();
        VideoUpdateChecker.checkVideoUpdate();
    }

    @Override
    public void onTypeModules(ResourceTypeBean typeBean, List<VideoModuleBean> resources) {
    }

    @Override
    public void onTypes(List<ResourceTypeBean> resourceTypeList) {
        // Every reported load, empty or not, first stops the refresh spinner and hides the loading
        // layout.
        refreshLayout.setRefreshing( false );
        loadingLayout.setVisibility(View.GONE);
        // New list objects are assigned rather than clearing the old ones; the pager adapter reads
        // these outer fields on every call, so an existing adapter sees the new lists too.
        titles = new ArrayList<> ();
        fragments = new ArrayList<> ();
        if( resourceTypeList == null || resourceTypeList.size() == 0 ){
            emptyLayout.setVisibility(View.VISIBLE);
            // An adapter exists only after an earlier load; notifying it makes the pager re-query
            // getCount, which now returns 0.
            if( pagerAdapter != null ){
                pagerAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        for ( int i = 0 ; i < resourceTypeList.size(); i++ ){
            ResourceTypeBean bean = resourceTypeList.get( i ) ;
            // Only types with tp 3 become pages, and a type name already taken is skipped, so tab
            // titles are unique; for example A (tp 3), B (tp 1), A (tp 3) give titles [A].
            if (bean.getTp() != 3 || titles.contains(bean.getTypeName())) { continue;}
            titles.add( bean.getTypeName() );
            AllClassifyFragment fragment = new AllClassifyFragment() ;
            fragment.setPresenter(presenter);
            fragment.setResourceType(bean);
            fragment.setCallback(this);
            fragments.add( fragment );
        }
        String recommendTitle = "推荐" ;
        // Math.min(0, size) is always 0 because a list size is never negative, so the recommend
        // page goes first: [A, C] becomes [recommendTitle, A, C]. fragment1 is inserted at the
        // same index, so titles and fragments stay aligned by position.
        int index = Math.min(0, titles.size());
        titles.add( index , recommendTitle   );
        ClassifyFragment fragment1 = new ClassifyFragment();
        fragment1.setPresenter( presenter );
        fragments.add( index , fragment1 );
        // A new adapter, and so a new generation, is created on every load, so its item ids differ
        // from those of the previous adapter.
        pagerAdapter = new HomePagerAdapter( activity.getSupportFragmentManager() ) ;
        viewPager.setAdapter( pagerAdapter );
        viewPager.setPageMargin( activity.getResources().getDimensionPixelSize( R.dimen.px20_dp ) );
        // The tab strip is given the page count capped at 7, so 3 titles give 3 and 10 titles give
        // 7.
        tabLayout.setShowCount(Math.min(titles.size(), 7));
        tabLayout.setupWithViewPager( viewPager  );
        // recommendTitle was just inserted at index 0, so the search finds it there and the pager
        // moves to the first page.
        selectTab(recommendTitle);
    }

    @Override
    public void onHomeData(BannerListBean bannerList, TagListBean tagList, List<ClassifyBean> classifyList) {
        // Only ClassifyFragment pages, which onTypes creates as the recommend page, receive the
        // home data; AllClassifyFragment pages are skipped.
        for (FollowStateFragment frg : fragments) {
            if( !( frg instanceof ClassifyFragment) ){
                continue;
            }
            ( ( ClassifyFragment ) frg ).showContent(bannerList , tagList , classifyList );
        }
    }

    @Override
    public void onTypeClassify(ResourceTypeBean resourceType, BannerListBean bannerList, TagListBean tagList, List<ClassifyBean> classifyList) {
        for (FollowStateFragment frg : fragments) {
            if( !( frg instanceof AllClassifyFragment) ){
                continue;
            }
            AllClassifyFragment fragment = ( AllClassifyFragment) frg ;
            // An AllClassifyFragment receives the data only when its dispatchPending() result
            // equals the reported type; equals is called on resourceType.
            if (resourceType.equals(fragment.dispatchPending())) {
                fragment.showData(bannerList , tagList , classifyList );
            }
        }
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Set once per adapter from the outer counter: the first adapter gets 1 and the second
         * gets 2.
         */
        private final long generation = ++pageGeneration ;

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Example: generation 2 and position 3 give (2 << 32) | 3 = 8589934595, with the position
         * held in the low 32 bits.
         */
        @Override
        public long getItemId(int position) {
            // Each adapter gets its own ids, so pages from an earlier load are not reused by tag.
            return ( generation << 32 ) | position ;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // onTypes fills both lists in step, so their sizes match; taking the minimum keeps
            // getItem and getPageTitle within both lists.
            return Math.min(titles.size(), fragments.size());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onRefresh() {
        // onTypes clears the spinner again once the presenter reports back.
        refreshLayout.setRefreshing( true );
        presenter.load();
    }

    // When the layout is drawn behind the status bar, pad the top bar with a status-bar-high spacer
    private void initStatusBarPadding(){
        // Returns early when the fragment has no activity or the activity has no window.
        Activity activity = getActivity();
        if( activity == null ){ return ; }
        Window window = activity.getWindow();
        if( window == null ){ return ; }
        int flag = window.getDecorView().getSystemUiVisibility();
        // Masking with 0x400 isolates the layout-fullscreen bit, and only when that bit is set is
        // a spacer inserted at child index 0, above the top bar's other children.
        if( ( flag & 0x400 ) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ) {
            LinearLayout topBar = ( LinearLayout ) rootView.findViewById( R.id.ys_main_top_bar  ) ;
            View statusView = createStatusBarView();
            topBar.addView( statusView , 0 );
        }
    }
    private View createStatusBarView() {
        // Looks up the platform's status_bar_height dimension by name and uses it as the spacer
        // height; the spacer is transparent, so the top bar background shows through it.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = getResources().getDimensionPixelSize(resId);
        View statusBarView = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundResource(android.R.color.transparent);
        return statusBarView;
    }
}
