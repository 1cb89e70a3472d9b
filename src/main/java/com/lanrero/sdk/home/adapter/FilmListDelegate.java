/*
 * Binds a type-5 home module into a horizontal strip of cover images, one per sub-module. initView
 * prepares the nested RecyclerView when the holder is created. convert hides the row when there
 * are no sub-modules, caps them at 20, and sets a fresh adapter wrapped for an optional "more"
 * footer. Tapping a cover opens that sub-module's category as a tag page; the footer opens the
 * film list screen for the whole module.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.MoreDataFooter;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.home.FilmListActivity;
import com.lanrero.sdk.resource.bean.JumpType;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class FilmListDelegate implements ItemViewDelegate<VideoModuleBean> {
    private Context context;
    /**
     * Overwritten on each initView, so it refers to the last created holder's view; convert reads
     * the RecyclerView from the holder.
     */
    RecyclerView recyclerView;

    public FilmListDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void initView(ViewHolder holder, View itemView) {
        recyclerView = (RecyclerView) holder.getView(R.id.item5_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The count check keeps the 3dp spacing from being stacked if initView runs again on the
        // same RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(context, 3)));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item5;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        return item.getType() == 5;
    }

    @Override
    public void convert(ViewHolder holder, VideoModuleBean item, int position) {
        holder.setText(R.id.v2_classify_title, item.getNickname());

        List<VideoModuleBean.SubVideoModuleBean> list = item.getList();
        // With a null or empty sub-module list the row goes GONE and binding stops; a non-empty
        // bind restores VISIBLE below.
        if (list == null || list.size() < 1) {
            holder.getConvertView().setVisibility(View.GONE);
            return;
        }
        holder.getConvertView().setVisibility(View.VISIBLE);

        // 超过20条时只显示前20条，并在末尾加上“更多”
        boolean toMore;
        // Example: 30 sub-modules show the first 20 and set toMore; 20 or fewer show in full with
        // no footer.
        if (list.size() > 20) {
            list = list.subList(0, 20);
            toMore = true;
        } else {
            toMore = false;
        }

        CommonAdapter adapter = new CommonAdapter<VideoModuleBean.SubVideoModuleBean>(context, R.layout.item_film_list, list) {
            @Override
            protected void convert(ViewHolder holder, VideoModuleBean.SubVideoModuleBean tag, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.imageView);
                // Glide is asked to load only when a cover URL is present; otherwise the ImageView
                // is left untouched.
                if (!TextUtils.isEmpty(tag.getCover())) {
                    Glide.with(imageView.getContext()).load(tag.getCover()).into(imageView);
                }
                holder.setOnClickListener(R.id.imageView, v -> openTag(tag, v));
            }

            private void openTag(VideoModuleBean.SubVideoModuleBean tag, View v) {
                // The tag page gets a TagBean built from the sub-module's category id and
                // nickname, with jump type HighScoreN, and JumpHelper opens it.
                TagBean tagBean = new TagBean();
                tagBean.setId(tag.getCategory_id());
                tagBean.setTitle(tag.getNickname());
                tagBean.setJumpType(JumpType.HighScoreN);
                // mContext must be an Activity for this cast.
                JumpHelper.openTag((Activity) mContext, tagBean);
            }
        };
        MoreDataFooter footer = new MoreDataFooter(context);
        // The footer here is 240dp wide and 120dp tall.
        footer.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 240), DensityUtils.dpToPx(context, 120)));
        footer.setOnClickListener((v) -> openFilmList(item, v));
        com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper footerAdapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(adapter);
        // The footer is added only when the list was truncated, so the 21st adapter slot exists
        // only past 20 sub-modules.
        if (toMore) {
            footerAdapter.addFootView(footer);
        }
        ((RecyclerView) holder.getView(R.id.item5_recyclerview)).setAdapter(footerAdapter);
    }

    /***
     * 打开全部列表页面
     */
    private void openFilmList(VideoModuleBean item, View view) {
        // Passes the whole module, whose own list is untouched by the 20-item cut above; context
        // must be an Activity for the cast.
        FilmListActivity.start((Activity) context, item);
    }
}
