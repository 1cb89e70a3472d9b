/*
 * Shows the comments for one resource in a YsCommentView, using the id and sort mode stored by
 * setCommentParams. onCreateView hands those values to the view. Later reloads come from
 * loadComments, the "msg_comment_update" subscription or dispatchPending, and each of these needs
 * the view to exist first.
 */
package com.lanrero.sdk.detail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.comment.widget.YsCommentView;

/**
 * 短视频 评论Fragment
 */
public class SmallCommentFragment extends FollowStateFragment {

    private int resourceId;
    /**
     * Sort mode passed with every setSource call. It stays 0 unless setCommentParams changes it.
     */
    private int sortMode = 0;
    private YsCommentView commentView;
    private View rootView;
    private String title;

    public SmallCommentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once the fragment is created (a page a pager never shows is not), and
        // removed in onDestroy. Each "msg_comment_update" reloads with the stored resourceId and
        // the current sortMode.
        subscribe("msg_comment_update", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String msg, MessageBundle msgBundle) {
                loadComments(resourceId);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.fragment_small_comment, null);

        commentView = (YsCommentView) rootView.findViewById(R.id.ys_comment_view);
        // Uses whatever setCommentParams stored before this point. Values set later only take
        // effect on the next loadComments.
        commentView.setSource(resourceId, sortMode);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setCommentParams(int resourceId, int sortMode) {
        this.resourceId = resourceId;
        this.sortMode = sortMode;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Needs onCreateView to have run, because commentView is assigned there. The argument is used
     * only for this call, and the stored resourceId field stays unchanged, so a later
     * "msg_comment_update" reloads the old id.
     */
    public void loadComments(int resourceId) {
        commentView.setSource(resourceId, sortMode);
    }


    /**
     * Reloads the view's current source without changing the id or sort mode. It also needs the
     * view to exist.
     */
    public void dispatchPending() {
        commentView.reload();
    }
}
