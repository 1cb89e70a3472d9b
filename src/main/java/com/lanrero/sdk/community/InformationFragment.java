/*
 * Shows the community home screen: a pull-to-refresh layout holds a NewsListView of banners,
 * activities, star videos and entertainment news. load hands the work to the app executor,
 * loadInBackground makes the blocking fetch and posts the result to applyHome on the main thread,
 * and applyHome calls bindContent. A pull-to-refresh runs the same path through reload. The
 * refresh spinner is turned on in reload and turned off only in bindContent, so it keeps spinning
 * until a result is bound.
 */
package com.lanrero.sdk.community;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.AppContext;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.community.news.NewsActivity;
import com.lanrero.sdk.community.widget.NewsListView;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.bean.community.ActivitiesBean;
import com.lanrero.sdk.resource.bean.community.CommunityBannerBean;
import com.lanrero.sdk.resource.bean.community.CommunityHomeBean;
import com.lanrero.sdk.resource.bean.community.CommunityVideoBean;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;

import java.lang.ref.WeakReference;
import java.util.List;

public class InformationFragment extends FollowStateFragment {
  /**
   * Inflated once in onCreateView; bindContent looks the list view up from it on every load.
   */
  private View rootView;

  private SwipeRefreshLayout refreshLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = View.inflate(getContext(), R.layout.fragment_information, null);
    // dispatchPending runs before load so that refreshLayout is already assigned when bindContent
    // is later posted back.
    dispatchPending();
    load(this);
    return rootView;
  }

  private void dispatchPending() {
    refreshLayout = rootView.findViewById(R.id.refresh_layout);
    refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
    refreshLayout.setOnRefreshListener(this::reload);
  }

  private void reload() {
    refreshLayout.setRefreshing(true);
    load(this);
  }

  private void bindContent(List<CommunityBannerBean> bannerBeans,
                           List<ActivitiesBean> activitiesBeans,
                           List<CommunityVideoBean> communityVideoBeans,
                           List<EntNewsBean> entNewsBeans) {
    // Each load clears the spinner that reload set, rebinds all four lists and replaces the
    // previous click listener.
    refreshLayout.setRefreshing(false);
    NewsListView newsListView = rootView.findViewById(R.id.news_list_view);
    newsListView.setBanners(bannerBeans, activitiesBeans);
    // labelEnabled selects the shorter section titles; NewsActivity picks its tab names from the
    // same pairs, so both screens match.
    if (AppState.labelEnabled){
      newsListView.setStarNews("动态", communityVideoBeans, false);
      newsListView.setEntNews("资讯", entNewsBeans);
    }else {
      newsListView.setStarNews("明星动态", communityVideoBeans, false);
      newsListView.setEntNews("娱乐资讯", entNewsBeans);
    }
    newsListView.setOnItemClickListener(new NewsListView.OnItemClickListener() {
      @Override
      public void onBannerClick(CommunityBannerBean bean) {
        JumpHelper.openCommunityBanner(getActivity(), bean);
      }

      @Override
      public void onActivityClick(ActivitiesBean bean) {
        JumpHelper.openActivity(getActivity(), bean);
      }

      @Override
      public void onStarMoreClick() {
        // The star section's "more" opens NewsActivity on its first tab, while the news section's
        // "more" below opens the second tab.
        NewsActivity.start(getActivity());
      }

      @Override
      public void onStarVideoClick(CommunityVideoBean bean) {
        JumpHelper.openCommunityVideo(getActivity(), bean);
      }

      @Override
      public void onEntNewsMoreClick() {
        NewsActivity.startAtSecondTab(getActivity());
      }

      @Override
      public void onEntNewsFavorClick(ImageView imageView, EntNewsBean bean) {
        // The bean's liked flag flips only when the server reports success; on failure the bean is
        // left unchanged, and no view is updated here.
        CommunityApi.likeEntNews(bean.getId(), bean.getLikes(), response -> {
          if (response.isSuccess()) {
            bean.setLiked(!bean.isLiked());
          }
        });
      }

      @Override
      public void onEntNewsClick(EntNewsBean bean) {
        JumpHelper.openEntNews(getActivity(), bean);
      }
    });
  }

  private static void load(InformationFragment fragment) {
    // Only a weak reference reaches the executor task, so a pending request does not keep the
    // fragment alive.
    WeakReference<InformationFragment> weakReference = new WeakReference<>(fragment);
    AppExecutor.execute(() -> loadInBackground(weakReference));
  }

  private static void loadInBackground(WeakReference<InformationFragment> weakReference) {
    // Interstitial ads are fetched before the home data on every load, including each
    // pull-to-refresh.
    AdRepository.fetchInterstitialAds();
    CommunityHomeBean homeBean = CommunityApi.getHomeData();
    InformationFragment fragment = weakReference.get();
    // If the fragment was collected while the request ran, the result is dropped and nothing is
    // bound.
    if (fragment == null) {
      return;
    }
    AppContext.runOnMain(() -> applyHome(fragment, homeBean));
  }

  private static void applyHome(InformationFragment fragment, CommunityHomeBean homeBean) {
    fragment.bindContent(homeBean.getBannerList(),
        homeBean.getActivitiesList(),
        homeBean.getResourceList(),
        homeBean.getEntNewsList());
  }
}
