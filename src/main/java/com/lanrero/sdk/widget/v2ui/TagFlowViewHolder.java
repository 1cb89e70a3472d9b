/*
 * Shows a row's tags as clickable icon-and-name views in a TagFlowLayout. The constructor sets
 * per-line count and spacing once; bindTags clears old views, fits the per-line count to the tag
 * count and adds up to ten views from createTagView, whose clicks go through dispatchTagClick to
 * the listener given to bindTags.
 */
package com.lanrero.sdk.widget.v2ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.TagListBean;
import com.lanrero.sdk.widget.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TagFlowViewHolder extends RecyclerView.ViewHolder {
    private Context         context;
    private TagFlowLayout tagFlowLayout;

    public TagFlowViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        tagFlowLayout = itemView.findViewById(R.id.tag_flow_layout);
        // Default of five per line; bindTags resets it on every bind.
        tagFlowLayout.setLineItemCount(5);
        tagFlowLayout.setLineSpacing(DensityUtils.dip2px(context, 15.0F));
        tagFlowLayout.setItemSpacing(DensityUtils.dip2px(context, 5.0F));
    }

    public void bindTags(TagListBean listBean, HomeListViewN.OnEventListener onEventListener) {
        // 删除所有的 Tags
        tagFlowLayout.removeAllViews();
        // Clearing first matters because RecyclerView reuses holders: tags from an earlier row
        // would otherwise stay and the new ones be appended.
        List<TagBean> tags = new ArrayList<>(listBean.getTagList());
        // Fewer than five tags narrows a line to the tag count, e.g. 3 tags gives 3 per line; 5 or
        // more keeps 5.
        if (tags.size() < 5) {
            tagFlowLayout.setLineItemCount(tags.size());
        } else {
            tagFlowLayout.setLineItemCount(5);
        }
        // 最多显示 10 个
        int maxTagSize = Math.min(tags.size(), 10);
        for (int i = 0; i < maxTagSize; i++) {
            TagBean tagBean = tags.get(i);
            View tagView = createTagView(tagBean, onEventListener);
            tagFlowLayout.addView(tagView);
        }
    }

    private View createTagView(TagBean tagBean, HomeListViewN.OnEventListener onEventListener) {
        View tagView = View.inflate(context, R.layout.v2_view_tag, null);
        ImageView tagIcon = tagView.findViewById(R.id.v2_tag_icon);
        TextView tagName = tagView.findViewById(R.id.v2_tag_name);
        ImageLoader.load(tagIcon, tagBean.getIcon(), R.color.transparent);
        tagName.setText(tagBean.getName());
        // The lambda captures this tagBean, so each view reports its own tag; the listener is
        // null-checked only at click time.
        tagView.setOnClickListener(v -> dispatchTagClick(onEventListener, tagBean,v));
        return tagView;
    }

    private static void dispatchTagClick(HomeListViewN.OnEventListener onEventListener, TagBean tagBean,View v) {
        if (onEventListener != null) {
            onEventListener.onTagClick(tagBean);
        }
    }
}
