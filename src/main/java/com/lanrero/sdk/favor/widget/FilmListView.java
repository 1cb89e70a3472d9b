/*
 * Shows a list of favourite films inside a pull-to-refresh container. The list is backed by a
 * mutable list that callers replace with setData or extend with appendData, and each change is
 * followed by an adapter notify call. An edit mode shows a delete button on each row. Tapping a
 * row passes its item to the registered listener. Tapping delete sends a ResourceApi request, and
 * only a successful response removes the item from the list and the adapter.
 */
package com.lanrero.sdk.favor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.RefreshRecyclerView;
import com.lanrero.framework.widget.SpacingItemDecoration;
import com.lanrero.sdk.R;
import com.lanrero.sdk.favor.data.FavorItem;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 影视收藏列表视图，实现下拉刷新
 */
public class FilmListView extends RefreshRecyclerView {


    private OnItemClickListener listener;

    private List<FavorItem> films = new ArrayList<>();

    private CommonAdapter<FavorItem> adapter;

    // 是否是编辑模式
    private boolean editMode = false;

    public FilmListView(Context context) {
        this(context, null);
    }

    public FilmListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilmListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // recyclerView and refreshLayout are not declared here, so they come from
        // RefreshRecyclerView and must already exist once the super constructor returns.
        initAdapter();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<FavorItem>(getContext(), R.layout.item_favor_film_list, films) {
            @Override
            protected void convert(ViewHolder holder, FavorItem item, int position) {

                ImageView cover = holder.getView(R.id.cover);
                ImageView delButton = holder.getView(R.id.del_favor_bt);
                TextView nameView = holder.getView(R.id.name_view);

                ImageLoader.load(cover, item.getCover());
                nameView.setText(item.getTitle());

                // editMode is read at bind time, so a change only appears after rows are rebound,
                // which enterEditMode and exitEditMode force.
                if (editMode) {
                    delButton.setVisibility(VISIBLE);
                } else {
                    delButton.setVisibility(GONE);
                }

                // Listeners are reassigned on every bind because a recycled holder would otherwise
                // still act on the previous row's item.
                holder.getConvertView().setOnClickListener(view -> onFilmClick(item, view));

                delButton.setOnClickListener(view -> removeFavor(item, view));
            }

            private void onFilmClick(FavorItem item, View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }

            /**
             * 取消指定收藏
             */
            private void removeFavor(FavorItem item, View view) {
                ResourceApi.setVideoCatCollect(item.getCategoryId(), true, new HttpCallback() {
                    @Override
                    public void onResult(HttpResponse response) {
                        if (response.isSuccess()) {
                            // 按当前位置移除，之前的删除可能已使绑定时的位置失效
                            int index = films.indexOf(item);
                            if (index >= 0) {
                                films.remove(index);
                                adapter.notifyItemRemoved(index);
                            }
                        } else {
                            ToastUtil.showToast("删除失败，请重试，code=" + response.getCode());
                        }
                    }
                });
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(15));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 为列表设置数据，会清空之前的数据
     */
    public void setData(List<FavorItem> list) {
        // Stops the pull-to-refresh spinner before the contents are replaced wholesale.
        refreshLayout.setRefreshing(false);
        films.clear();
        films.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 在现有数据集后追加数据
     */
    public void appendData(List<FavorItem> list) {
        int size = films.size();
        films.addAll(list);
        // Example: 10 existing rows plus 5 new ones notify an insert at positions 10 through 14,
        // so rows already shown are not rebound.
        adapter.notifyItemRangeInserted(size, list.size());
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        editMode = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        editMode = false;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(FavorItem item);
    }
}
