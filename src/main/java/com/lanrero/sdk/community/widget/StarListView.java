/*
 * Shows a star ranking: the first three stars fill fixed podium slots in a separately inflated
 * header view, and the rest go to a RecyclerView whose first row is that header. setData splits
 * the list, fills the podium through setNo1Star to setNo3Star, and gives the RecyclerView a new
 * adapter over the remaining stars. Every star click, podium or list, goes to the single
 * OnLikeStarClickListener.
 */
package com.lanrero.sdk.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.community.StarBean;

import java.util.ArrayList;
import java.util.List;

public class StarListView extends FrameLayout {

    private OnLikeStarClickListener listener;
    private View headerView;

    public StarListView(Context context) {
        this(context, null);
    }

    public StarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_star_list, this);
        // Inflated without attaching, so it can later be handed to the RecyclerView as its first
        // row.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_star_list_view, this, false);
    }

    /**
     * Rows 0 to 2 fill the podium and later rows the list; with fewer than three rows the unused
     * podium slots keep whatever they showed before. An empty list gives an adapter with the
     * header row only.
     */
    public void setData(List<StarBean> rows) {

        List<StarBean> otherList = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            StarBean bean = rows.get(i);
            if (i == 0) {
                setNo1Star(bean);
            } else if (i == 1) {
                setNo2Star(bean);
            } else if (i == 2) {
                setNo3Star(bean);
            } else {
                otherList.add(bean);
            }
        }

        // 设置其它明星
        RecyclerView othersRecyclerView = findViewById(R.id.star_other_list_view);

        othersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A fresh adapter on each call rebuilds the list and its header row from scratch.
        othersRecyclerView.setAdapter(new StarListAdapter(otherList));
        
    }

    private void setNo1Star(StarBean star) {
        View root = headerView.findViewById(R.id.star_no1_layout);
        ImageView avatar = headerView.findViewById(R.id.star_no1_avatar);
        TextView name = headerView.findViewById(R.id.star_no1_name);
        TextView popularity = headerView.findViewById(R.id.star_no1_popularity);

        ImageLoader.load(avatar, star.getAvatar());
        name.setText(star.getName());
        popularity.setText(formatPopularity(star.getPopularity()));
        // The lambda captures this star, so a later setData rebinds the click to the new one.
        root.setOnClickListener(view -> onNo1Click(star,view));

    }

    private void onNo1Click(StarBean star, View view) {
        if (listener != null) {
            listener.onStarClick(star);
        }
    }

    private void setNo2Star(StarBean star) {
        View root = headerView.findViewById(R.id.star_no2_layout);
        ImageView avatar = headerView.findViewById(R.id.star_no2_avatar);
        TextView name = headerView.findViewById(R.id.star_no2_name);
        TextView popularity = headerView.findViewById(R.id.star_no2_popularity);

        ImageLoader.load(avatar, star.getAvatar());
        name.setText(star.getName());
        popularity.setText(formatPopularity(star.getPopularity()));
        root.setOnClickListener(view -> onNo2Click(star,view));
    }

    private void onNo2Click(StarBean star, View view) {
        if (listener != null) {
            listener.onStarClick(star);
        }
    }

    private void setNo3Star(StarBean star) {
        View root = headerView.findViewById(R.id.star_no3_layout);
        ImageView avatar = headerView.findViewById(R.id.star_no3_avatar);
        TextView name = headerView.findViewById(R.id.star_no3_name);
        TextView popularity = headerView.findViewById(R.id.star_no3_popularity);

        ImageLoader.load(avatar, star.getAvatar());
        name.setText(star.getName());
        popularity.setText(formatPopularity(star.getPopularity()));
        root.setOnClickListener(view -> onNo3Click(star,view));
    }

    private void onNo3Click(StarBean star, View view) {
        if (listener != null) {
            listener.onStarClick(star);
        }
    }

    /**
     * Above 10000 the value is shown in units of ten thousand with integer division, so 25000
     * becomes 2 with a w suffix; exactly 10000 is shown in full.
     */
    private String formatPopularity(int value){
        if(value>10000){
            return "人气值："+value/10000+"w";
        }else {
            return "人气值："+value;
        }
    }

    /**
     * The same instance is placed as row 0 of the list; callers reach the podium views through it.
     */
    public View getHeaderView() {
        return headerView;
    }

    public void setOnLikeStarClickListener(OnLikeStarClickListener listener) {
        this.listener = listener;
    }

    public interface OnLikeStarClickListener {
        void onStarClick(StarBean starBean);
    }

    private class StarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<StarBean> stars;

        StarListAdapter(List<StarBean> data) {
            stars = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type equals the position, so only position 0 creates the header holder,
            // which wraps the one shared headerView.
            if (isHeaderPosition(viewType)) {
                return new StarHeaderViewHolder(headerView);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_star_list, parent, false);
                return new StarItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!isHeaderPosition(position)) {
                int itemPosition = position - 1;
                // Skips any position outside the star list instead of indexing past it.
                if (itemPosition < 0 || itemPosition >= stars.size()) {
                    return;
                }
                StarItemViewHolder itemViewHolder = (StarItemViewHolder) holder;
                itemViewHolder.bind(stars.get(itemPosition), itemPosition);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header above the remaining stars.
            return stars.size() + 1;
        }

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, which is what lets
            // onCreateViewHolder recognise the header from the type alone.
            return position;
        }
    }

    /**
     * Holds the shared header; the adapter never binds it, since the podium is filled by setData.
     */
    private class StarHeaderViewHolder extends RecyclerView.ViewHolder {

        StarHeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class StarItemViewHolder extends RecyclerView.ViewHolder {

        StarItemViewHolder(View itemView) {
            super(itemView);
        }

        void bind(StarBean star, int position) {
            TextView noTv = itemView.findViewById(R.id.star_no_tv);
            ImageView avatar = itemView.findViewById(R.id.star_avatar);
            TextView name = itemView.findViewById(R.id.star_name);
            TextView popularity = itemView.findViewById(R.id.star_popularity);
            // List index 0 is the fourth star overall, after the three podium slots, so it is
            // numbered 4.
            noTv.setText(String.valueOf(position + 4));
            ImageLoader.load(avatar, star.getAvatar());
            name.setText(star.getName());
            popularity.setText(formatPopularity(star.getPopularity()));

            itemView.setOnClickListener(view -> onItemClick(star,view));

        }

        /**
         * Ignored when no listener has been set.
         */
        private void onItemClick(StarBean star, View view) {
            if (listener != null) {
                listener.onStarClick(star);
            }
        }
    }
}
