package com.lanrero.sdk.favor.fragment;

import com.lanrero.sdk.base.FollowStateFragment;

/**
 * 抽象出一个Fragment类用作我的收藏各标签页
 */

public abstract class FavorTabFragment extends FollowStateFragment {

    /**
     * 相应退出编辑状态
     */
    public abstract void exitEditMode();

    /**
     * 进入编辑状态
     */
    public abstract void dispatchPending();

}
