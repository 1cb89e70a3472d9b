/*
 * Pages through entertainment news sorted by newest or hottest, 30 items per request, and shows
 * them in an EntNewsListView. loadFirstPage and loadMore start a request on the app executor;
 * fetchPage and fetchNextPage make the call and post the result to the main thread. There,
 * showFirstPage replaces the list and appendPage extends it. pageBean is the shared cursor:
 * loadMore reads its hasNext flag and next start, and each completed request overwrites it.
 * Pull-to-refresh and load-more events from the list view drive these calls.
 */
package com.lanrero.sdk.community.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.community.widget.EntNewsListView;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.lanrero.sdk.resource.bean.community.EntNewsPageBean;

import java.lang.ref.WeakReference;

public class EntNewsFragment extends FollowStateFragment {
  private View rootView;
  private EntNewsListView listView;
  /**
   * 1: 最新
   * 2: 最热
   */
  private int category;
  /**
   * Last page received from the server; null until the first request completes.
   */
  private EntNewsPageBean pageBean;

  public EntNewsFragment() {
  }

  public EntNewsFragment(int category) {
    this.category = category;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving category lets a fragment recreated through the no-argument constructor keep its sort;
    // otherwise category stays 0, which the loaders treat as hot.
    outState.putInt("category", category);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // The current value is the fallback, so a bundle without the key keeps whatever the
      // constructor set.
      category = savedInstanceState.getInt("category", category);
    }
    rootView = View.inflate(getContext(), R.layout.fragment_ent_news, null);
    dispatchPending();
    loadFirstPage(this);
    return rootView;
  }

  private void dispatchPending() {
    listView = rootView.findViewById(R.id.ent_news_list_view);
    listView.setOnEventListener(new EntNewsListView.OnEventListener() {
      @Override
      public void onFavorClick(ImageView imageView, EntNewsBean bean) {
        // The liked flag flips only when the request succeeds; on failure the bean keeps its
        // state.
        CommunityApi.likeEntNews(bean.getId(), bean.getLikes(), response -> {
          if (response.isSuccess()) {
            bean.setLiked(!bean.isLiked());
          }
        });
      }

      @Override
      public void onItemClick(EntNewsBean bean) {
        JumpHelper.openEntNews(getActivity(), bean);
      }

      @Override
      public void refresh() {
        loadFirstPage(EntNewsFragment.this);
      }

      @Override
      public void loadMore() {
        EntNewsFragment.loadMore(EntNewsFragment.this);
      }
    });
  }

  private static void loadFirstPage(EntNewsFragment fragment) {
    // Any category other than 1, including the default 0, requests the hot sort.
    String sort = fragment.category == 1 ? "new" : "hot";
    WeakReference<EntNewsFragment> weakReference = new WeakReference<>(fragment);
    AppExecutor.execute(() -> fetchPage(sort, weakReference));
  }

  private static void fetchPage(String sort, WeakReference<EntNewsFragment> weakReference) {
    // The first page always starts at offset 0.
    EntNewsPageBean pageBean = CommunityApi.getEntNews(0, 30, sort);
    // The weak reference is resolved only on the main thread, so a fragment collected during the
    // request skips binding.
    AppContext.runOnMain(() -> showFirstPage(weakReference, pageBean));
  }

  private static void showFirstPage(WeakReference<EntNewsFragment> weakReference, EntNewsPageBean pageBean) {
    EntNewsFragment fragment = weakReference.get();
    if (fragment == null) {
      return;
    }
    fragment.pageBean = pageBean;
    fragment.listView.setData(pageBean.getEntNewsList());
  }

  private static void loadMore(EntNewsFragment fragment) {
    // Stops once the server reports no further page; pageBean must already hold a first-page
    // result.
    if (!fragment.pageBean.isHasNext()) {
      return;
    }
    String sort = fragment.category == 1 ? "new" : "hot";
    // For example, if the first page reports a next start of 30, the following call is
    // getEntNews(30, 30, sort).
    int start = fragment.pageBean.getNextStart();
    WeakReference<EntNewsFragment> weakReference = new WeakReference<>(fragment);
    AppExecutor.execute(() -> fetchNextPage(start, sort, weakReference));
  }

  private static void fetchNextPage(int start, String sort, WeakReference<EntNewsFragment> weakReference) {
    EntNewsPageBean pageBean = CommunityApi.getEntNews(start, 30, sort);
    AppContext.runOnMain(() -> appendPage(weakReference, pageBean));
  }

  private static void appendPage(WeakReference<EntNewsFragment> weakReference, EntNewsPageBean pageBean) {
    EntNewsFragment fragment = weakReference.get();
    if (fragment == null) {
      return;
    }
    // Replacing pageBean moves the cursor forward, so the next loadMore asks for the page after
    // this one.
    fragment.pageBean = pageBean;
    fragment.listView.appendData(pageBean.getEntNewsList());
  }
}
