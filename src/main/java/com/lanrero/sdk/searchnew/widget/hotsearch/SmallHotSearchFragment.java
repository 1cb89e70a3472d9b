/*
 * Shows a ranked list of hot-search entries as rows added straight into the layout's
 * item_container, and passes a tapped row's entry to a listener. renderList keeps the list and
 * draws it once the view exists, and onCreateView draws a list that arrived earlier. Each row
 * shows its 1-based rank, a title and an icon, with the first three ranks coloured individually.
 */
package com.lanrero.sdk.searchnew.widget.hotsearch;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.resource.bean.HotSearchBean;

import java.util.List;

public class SmallHotSearchFragment extends FollowStateFragment {
  public interface OnSmallHotItemClickListener {
    void onItemClick(HotSearchBean searchBean);
  }

  /**
   * Null until onCreateView; renderList uses that to decide whether it can draw.
   */
  private View rootView;
  /**
   * Looked up when a row is tapped, so it may be set before or after rendering.
   */
  private OnSmallHotItemClickListener itemClickListener;
  private List<HotSearchBean> hotList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_search_small, container, false);
    if (hotList != null) {
      renderList(hotList);
    }
    return rootView;
  }

  /**
   * Clears the container and rebuilds every row, so calling it twice with the same list does not
   * duplicate rows.
   */
  public void renderList(List<HotSearchBean> hotList) {
    // The list may come before the page has made its view: it is kept and shown from onCreateView.
    this.hotList = hotList;
    if (rootView == null) {
      return;
    }
    // Rows go directly into this container in list order, so how they are arranged depends only on
    // the container in the layout file.
    ViewGroup linearLayout = rootView.findViewById(R.id.item_container);
    linearLayout.removeAllViews();
    for (int i = 0; i < hotList.size(); i++) {
      final HotSearchBean searchBean = hotList.get(i);
      // The container is passed only for layout params; attachToRoot is false and the row is added
      // at the end of the loop.
      View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_info_view, linearLayout, false);
      TextView tv_hot_num = convertView.findViewById(R.id.hot_num);
      TextView tv_hot_title = convertView.findViewById(R.id.hot_title);
      ImageView img_hot_icon = convertView.findViewById(R.id.hot_icon);
      // Colour by position: indexes 0 to 2 each get their own, index 3 onward share one; rank text
      // is index + 1, so i = 0 shows "1".
      if (i == 0) {
        tv_hot_num.setTextColor(Color.parseColor("#FF719B"));
      } else if (i == 1) {
        tv_hot_num.setTextColor(Color.parseColor("#F5CA23"));
      } else if (i == 2) {
        tv_hot_num.setTextColor(Color.parseColor("#E58F00"));
      } else {
        tv_hot_num.setTextColor(Color.parseColor("#C8C8C8"));
      }
      tv_hot_num.setText((i + 1) + "");
      tv_hot_title.setText(searchBean.getTitle());
      ImageLoader.load(img_hot_icon, searchBean.getIcon());

      convertView.setOnClickListener((v) -> {
        onItemClicked(searchBean, v);
      });
      linearLayout.addView(convertView);
    }
  }

  private void onItemClicked(HotSearchBean hotSearchBean,
                             View v) {
    // A tap with no listener set is ignored.
    if (itemClickListener != null) {
      itemClickListener.onItemClick(hotSearchBean);
    }
  }

  public void setOnItemClickListener(OnSmallHotItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }
}
