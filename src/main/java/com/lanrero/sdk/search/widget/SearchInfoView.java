/*
 * Shows the search landing list as a grid RecyclerView. Its first row is a header holding a
 * SearchHistoryView of past keywords and a clear button, and each following row is one hot search
 * entry. updateData stores the lists and installs a fresh adapter, whose holders bind from this
 * view's fields. A tap on a history keyword or on a hot entry reaches the single
 * OnHotItemClickListener as plain text, and the clear button goes to OnClearClickListener.
 */
package com.lanrero.sdk.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.HotSearchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchInfoView extends RecyclerView {
    /**
     * keywords is never null after updateData. hotSearchList keeps its previous value when
     * updateData receives a null hot list.
     */
    private List<String> keywords = new ArrayList<>();
    private List<HotSearchBean> hotSearchList = new ArrayList<>();

    private HotSearchAdapter adapter;
    /**
     * Number of grid columns; the header row always spans all of them.
     */
    private int spanSize = 1;

    public SearchInfoView(Context context) {
        this(context, null);
    }

    public SearchInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupLayout();
    }

    private void setupLayout() {
        GridLayoutManager lm = new GridLayoutManager(getContext(), spanSize);
        // The lookup reads spanSize each time it is called, so the header stays full width after
        // setSpanSize.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isHeaderPosition(position)) {
                    return spanSize;
                }
                return 1;
            }
        });
        setLayoutManager(lm);
        // A new layout manager needs the rows bound again. Before the first updateData there is no
        // adapter, so nothing is refreshed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
        setupLayout();
    }

    public void updateData(List<String> histories, List<HotSearchBean> hotSearch) {
        // A null history becomes an empty list, which hides the history view in the header. A null
        // hot list keeps the previous hot entries, so showHotSearch(null, null) clears history
        // only.
        if (histories == null) {
            keywords = new ArrayList<>();
        } else {
            keywords = histories;
        }
        if (hotSearch != null) {
            hotSearchList = hotSearch;
        }
        // A new adapter for each update rebinds every row, including the header, which rebuilds
        // its chips through setData.
        adapter = new HotSearchAdapter();
        setAdapter(adapter);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<HotSearchBean> getHotSearchData() {
        return hotSearchList;
    }

    private class HotSearchAdapter extends Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType equals the position, so type 0 is the header.
            if (isHeaderPosition(viewType)) {
                return new HistoryHolder(LayoutInflater.from(getContext()).inflate(R.layout.header_search_info_view, parent, false));
            }
            return new HotItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_search_info_view, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                HistoryHolder vh = (HistoryHolder) holder;
                vh.bindHistory(keywords);
            } else {
                // Position p shows hot entry p - 1; the bounds check skips any position outside
                // the hot list.
                if (position > 0 && position <= hotSearchList.size()) {
                    HotItemHolder vh = (HotItemHolder) holder;
                    vh.bind(position - 1, hotSearchList.get(position - 1));
                }
            }
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per hot entry; with no hot entries the header is the
            // only row.
            return 1 + hotSearchList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so a holder is reused only at the same
            // position.
            return position;
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {
        HistoryHolder(View itemView) {
            super(itemView);
        }

        void bindHistory(List<String> keywords) {
            SearchHistoryView hv = itemView.findViewById(R.id.search_history_view);
            // When history is empty, this bind sets no click listener on the clear button.
            if (keywords.size() == 0) {
                hv.setVisibility(GONE);
            } else {
                hv.setVisibility(VISIBLE);
                hv.setData(keywords);
                hv.setOnTextClickListener(s -> onHistoryClick(s));

                TextView clearButton = itemView.findViewById(R.id.clear_button);
                clearButton.setOnClickListener(v -> onClearClick(v));
            }
        }

        private void onHistoryClick(String text) {
            if (textClickListener != null) {
                textClickListener.onTextClick(text);
            }
        }

        private void onClearClick(View v) {
            if (clearClickListener != null) {
                clearClickListener.onClick();
            }
        }
    }

    private class HotItemHolder extends RecyclerView.ViewHolder {

        public HotItemHolder(View itemView) {
            super(itemView);
        }

        void bind(int pos, HotSearchBean bean) {
            TextView number = itemView.findViewById(R.id.hot_num);
            TextView title = itemView.findViewById(R.id.hot_title);
            ImageView icon = itemView.findViewById(R.id.hot_icon);

            // Ranks 1 to 3 each get their own number color, and every later rank shares one.
            // Adapter position 1 binds pos 0 and shows the number 1.
            if (pos == 0) {
                number.setTextColor(Color.parseColor("#FF719B"));
            } else if (pos == 1) {
                number.setTextColor(Color.parseColor("#F5CA23"));
            } else if (pos == 2) {
                number.setTextColor(Color.parseColor("#E58F00"));
            } else {
                number.setTextColor(Color.parseColor("#C8C8C8"));
            }
            number.setText(String.valueOf(pos + 1));
            title.setText(bean.getTitle());
            ImageLoader.load(icon, bean.getIcon());
            // A tap on a hot entry reports its title, the same way a history chip reports its
            // keyword.
            itemView.setOnClickListener(v -> onItemClick(bean, v));
        }

        private void onItemClick(HotSearchBean bean, View v) {
            if (textClickListener != null) {
                textClickListener.onTextClick(bean.getTitle());
            }
        }
    }

    private OnHotItemClickListener textClickListener;
    private OnClearClickListener clearClickListener;

    public void setOnTextClickListener(OnHotItemClickListener listener) {
        this.textClickListener = listener;
    }

    public void setOnClearButtonClickListener(OnClearClickListener listener) {
        this.clearClickListener = listener;
    }

    public interface OnHotItemClickListener {
        void onTextClick(String text);
    }

    public interface OnClearClickListener {
        void onClick();
    }
}
