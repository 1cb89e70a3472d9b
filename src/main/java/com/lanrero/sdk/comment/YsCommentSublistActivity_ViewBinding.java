/*
 * Generated view binding for YsCommentSublistActivity: the constructor looks up every annotated
 * view under source and stores it in the activity's fields. The required-view lookups fail when an
 * id is missing or has another type. The sort and follow views get debounced click listeners that
 * call the activity's onViewClicked. unbind reverses this: it nulls the fields and removes both
 * listeners, and it may run only once.
 */
package com.lanrero.sdk.comment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.LoadingView;
import com.makeramen.roundedimageview.RoundedImageView;

public class YsCommentSublistActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private YsCommentSublistActivity target;

    /**
     * The two clickable views are kept so unbind can remove their listeners.
     */
    private View viewStarFollowBt;
    private View viewSortTv;

    public YsCommentSublistActivity_ViewBinding(final YsCommentSublistActivity target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
        target.mVideoCommentContainer = Utils.findRequiredViewAsType(source, R.id.video_comment_container, "field 'mVideoCommentContainer'", LinearLayout.class);
        target.fromUserAvatarIv = Utils.findRequiredViewAsType(source, R.id.from_user_avatar_iv, "field 'fromUserAvatarIv'", RoundedImageView.class);
        target.create_time_tv = Utils.findRequiredViewAsType(source, R.id.create_time_tv, "field 'create_time_tv'", TextView.class);
        target.fromUserNameTv = Utils.findRequiredViewAsType(source, R.id.from_user_name_tv, "field 'fromUserNameTv'", TextView.class);
        target.contentTv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTv'", TextView.class);
        target.subNumTv = Utils.findRequiredViewAsType(source, R.id.sub_num_tv, "field 'subNumTv'", TextView.class);
        // Looked up as a plain View first, since it is both cast into a field and given a click
        // listener.
        view = Utils.findRequiredView(source, R.id.sort_tv, "field 'sortTv' and method 'onViewClicked'");
        target.sortTv = Utils.castView(view, R.id.sort_tv, "field 'sortTv'", ImageView.class);
        viewSortTv = view;
        // The debounced listener ignores a click that comes too soon after an earlier one, so a
        // quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.reply_tv = Utils.findRequiredViewAsType(source, R.id.reply_tv, "field 'reply_tv'", TextView.class);
        target.likeIv = Utils.findRequiredViewAsType(source, R.id.like_num_iv, "field 'likeIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.star_follow_bt, "field 'starFollowTv' and method 'onViewClicked'");
        target.starFollowTv = Utils.castView(view, R.id.star_follow_bt, "field 'starFollowTv'", TextView.class);
        viewStarFollowBt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.reply_input_tv = Utils.findRequiredViewAsType(source, R.id.reply_input_tv, "field 'reply_input_tv'", EditText.class);
    }

    @Override
    public void unbind() {
        YsCommentSublistActivity target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mLoadingView = null;
        target.mVideoCommentContainer = null;
        target.fromUserAvatarIv = null;
        target.create_time_tv = null;
        target.fromUserNameTv = null;
        target.contentTv = null;
        target.subNumTv = null;
        target.sortTv = null;
        target.reply_tv = null;
        target.likeIv = null;
        target.starFollowTv = null;
        target.reply_input_tv = null;

        // Listeners are removed after the fields are nulled, through the kept views, so the views
        // no longer point back at the activity.
        viewSortTv.setOnClickListener(null);
        viewSortTv = null;
        viewStarFollowBt.setOnClickListener(null);
        viewStarFollowBt = null;
    }
}
