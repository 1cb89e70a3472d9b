/*
 * Shows a ranked list of hot-search entries as rows placed two per line in a TagFlowLayout, and
 * passes a tapped row's entry to a listener. renderList stores the list and builds rows only once
 * the view exists, and onCreateView replays the stored list, so the list may be given before or
 * after the view is made. Each row shows its 1-based rank, a title and an icon, and the first
 * three ranks each get their own number colour.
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
import com.lanrero.sdk.widget.TagFlowLayout;

import java.util.List;

public class HotSearchFragment extends FollowStateFragment {
  public interface OnHotItemClickListener {
    void onItemClick(HotSearchBean searchBean);
  }

  /**
   * Null until onCreateView runs; renderList treats null as "not shown yet" and only stores the
   * list.
   */
  private View rootView;
  /**
   * Read at click time, so a listener set after rendering still receives clicks on rows already
   * built.
   */
  private OnHotItemClickListener itemClickListener;
  private List<HotSearchBean> hotList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_search_res, container, false);
    if (hotList != null) {
      renderList(hotList);
    }
    return rootView;
  }

  /**
   * Rebuilds the list from scratch on every call.
   * A null list throws. An empty list leaves one empty TagFlowLayout.
   */
  public void renderList(List<HotSearchBean> hotList) {
    // The list may come before the page has made its view: it is kept and shown from onCreateView.
    this.hotList = hotList;
    if (rootView == null) {
      return;
    }
    ViewGroup linearLayout = rootView.findViewById(R.id.item_container);
    linearLayout.removeAllViews();
    // A detached fragment has no activity; the container has already been cleared, so the call
    // leaves it empty, though the list stays stored for the next onCreateView.
    if (getActivity() == null) {
      return;
    }
    TagFlowLayout tagFlowLayout = new TagFlowLayout(getActivity());
    // Two rows per line, so six entries give three lines.
    tagFlowLayout.setLineItemCount(2);
    linearLayout.addView(tagFlowLayout);
    for (int i = 0; i < hotList.size(); i++) {
      HotSearchBean searchBean = hotList.get(i);
      // Inflated with the flow layout as parent only for its layout params; the row is added
      // explicitly below.
      View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_info_view, tagFlowLayout, false);
      TextView tv_hot_num = convertView.findViewById(R.id.hot_num);
      TextView tv_hot_title = convertView.findViewById(R.id.hot_title);
      ImageView img_hot_icon = convertView.findViewById(R.id.hot_icon);
      // Index picks the number colour: indexes 0, 1 and 2 each have their own, and every later
      // index shares one, so the fifth entry (i = 4) shows "5" in the shared colour.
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
      // The lambda captures this row's entry, so each row reports its own bean.
      convertView.setOnClickListener((v) -> {
        onItemClicked(searchBean, v);
      });
      tagFlowLayout.addView(convertView);
    }
  }

  private void onItemClicked(HotSearchBean hotSearchBean,
                             View v) {
    // With no listener set, a tap does nothing.
    if (itemClickListener != null) {
      itemClickListener.onItemClick(hotSearchBean);
    }
  }

  public void setOnItemClickListener(OnHotItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }
}
