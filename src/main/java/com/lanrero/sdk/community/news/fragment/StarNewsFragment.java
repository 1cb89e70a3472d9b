/*
 * Pages through star news resources sorted by newest or hottest, 30 per request, and shows them in
 * a ResourceListViewN whose items open a playlist detail screen. loadFirstPage and loadMore start
 * a request on the app executor; fetchPage and fetchNextPage make the call and post the result to
 * the main thread. There, showFirstPage replaces the list and appendPage extends it. pageBean is
 * the shared cursor, holding the hasNext flag and the string start of the next page. The list
 * view's refresh and load-more events drive these calls.
 */
package com.lanrero.sdk.community.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.widget.v2ui.ResourceListViewN;

import java.lang.ref.WeakReference;

public class StarNewsFragment extends FollowStateFragment {
  private View rootView;
  private ResourceListViewN listView;
  /**
   * 1: 最新
   * 2: 最热
   */
  private int category;
  /**
   * Last page received; null until the first request completes.
   */
  private ResourcePageBean pageBean;

  public StarNewsFragment() {
  }

  public StarNewsFragment(int category) {
    this.category = category;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the sort across recreation through the no-argument constructor, which would otherwise
    // leave category at 0 and so request hot.
    outState.putInt("category", category);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // The current value is the fallback when the saved bundle lacks the key.
      category = savedInstanceState.getInt("category", category);
    }
    rootView = View.inflate(getContext(), R.layout.fragment_star_news, null);
    dispatchPending();
    loadFirstPage(this);
    return rootView;
  }

  private void dispatchPending() {
    listView = rootView.findViewById(R.id.resource_list_view);
    // The list is configured before the listener is attached and before loadFirstPage runs, so the
    // first data is laid out with these settings.
    listView.setShowScoreAndEpisode(false);
    listView.setShowFavorBt(false);
    listView.setGridConfig(2, 16, 9, false);
    listView.setTitleMaxLines(2);
    listView.setLineSpacing(15);
    listView.setShowFirstTopPadding(false);
    listView.setOnEventListener(new ResourceListViewN.OnEventListener() {
      @Override
      public void onItemClick(View view, ResourceBean bean) {
        // Each item opens SmallDetailActivity in playlist mode with the tapped resource.
        SmallDetailActivity.startPlaylist(getActivity(), bean);
      }

      @Override
      public void onRefresh4() {
        loadFirstPage(StarNewsFragment.this);
      }

      @Override
      public void onLoadMore() {
        loadMore(StarNewsFragment.this);
      }
    });
  }

  private static void loadFirstPage(StarNewsFragment fragment) {
    // Any category other than 1, including the default 0, requests the hot sort.
    String sort = fragment.category == 1 ? "new" : "hot";
    WeakReference<StarNewsFragment> weakReference = new WeakReference<>(fragment);
    AppExecutor.execute(() -> fetchPage(sort, weakReference));
  }

  private static void fetchPage(String sort, WeakReference<StarNewsFragment> weakReference) {
    // The first request passes a fixed start string; later requests pass the cursor taken from the
    // previous page.
    ResourcePageBean pageBean = CommunityApi.getStarNews("", 30, sort);
    // The weak reference is resolved only on the main thread, so a collected fragment skips
    // binding.
    AppContext.runOnMain(() -> showFirstPage(weakReference, pageBean));
  }

  private static void showFirstPage(WeakReference<StarNewsFragment> weakReference, ResourcePageBean pageBean) {
    StarNewsFragment fragment = weakReference.get();
    if (fragment == null) {
      return;
    }
    fragment.pageBean = pageBean;
    fragment.listView.setData(pageBean.getResourceList());
  }

  private static void loadMore(StarNewsFragment fragment) {
    // Stops when the last page said no more follow; pageBean must already be set by a first-page
    // load.
    if (!fragment.pageBean.isHasNext()) {
      return;
    }
    String sort = fragment.category == 1 ? "new" : "hot";
    // Unlike EntNewsFragment's integer offset, the next start here is a string from the previous
    // page, passed back unchanged.
    String start = fragment.pageBean.getNextStart();
    WeakReference<StarNewsFragment> weakReference = new WeakReference<>(fragment);
    AppExecutor.execute(() -> fetchNextPage(start, sort, weakReference));
  }

  private static void fetchNextPage(String start, String sort, WeakReference<StarNewsFragment> weakReference) {
    ResourcePageBean pageBean = CommunityApi.getStarNews(start, 30, sort);
    AppContext.runOnMain(() -> appendPage(weakReference, pageBean));
  }

  private static void appendPage(WeakReference<StarNewsFragment> weakReference, ResourcePageBean pageBean) {
    StarNewsFragment fragment = weakReference.get();
    if (fragment == null) {
      return;
    }
    // Overwriting pageBean advances the cursor, so the next loadMore requests the page after this
    // one.
    fragment.pageBean = pageBean;
    fragment.listView.appendData(pageBean.getResourceList());
  }
}
