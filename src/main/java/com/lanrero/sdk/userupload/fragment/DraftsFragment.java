/*
 * Shows the drafts tab: a pull-to-refresh list that merges drafts stored on the device with a
 * server list from UploadRepository, newest first. Loading runs on AppExecutor and hands the
 * combined WorkPage back to the main thread, where showData swaps the list, the empty view and the
 * count. Paging appends later server pages through appendData, using the next-start token of the
 * page saved in data. Local drafts open the editor directly, server drafts fetch edit info first.
 * Deletes remove the row and lower a count that is mirrored into an optional external TextView.
 */
package com.lanrero.sdk.userupload.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.userupload.EditWorksActivity;
import com.lanrero.sdk.userupload.bean.WorkItem;
import com.lanrero.sdk.userupload.bean.WorkPage;
import com.lanrero.sdk.userupload.data.UploadRepository;
import com.lanrero.sdk.userupload.widget.DeleteConfirmDialog;
import com.lanrero.sdk.userupload.widget.UserWorksListView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 草稿箱
 */

public class DraftsFragment extends FollowStateFragment {

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private UserWorksListView worksListView;

    /**
     * Number shown in countView. It is set from the loaded page's total and lowered by one per
     * delete, never below zero.
     */
    private int count = 0;
    private TextView countView;

    /**
     * Last page received. loadMore reads its has-next flag and next-start token, so paging
     * continues from whichever page arrived most recently.
     */
    private WorkPage data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any "msg_user_works_num_change" message triggers a full reload, so list and count follow
        // changes made elsewhere.
        subscribe("msg_user_works_num_change", this::onWorksNumChange);
    }

    private void onWorksNumChange(String type, MessageBundle data) {
        loadData(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_drafts, null);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        // Pull-to-refresh goes through dispatchPending, and the spinner stays visible until
        // showData turns it off.
        refreshLayout.setOnRefreshListener(this::dispatchPending);

        // Empty view shown and list hidden until the first showData decides which one fits the
        // loaded data.
        rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

        worksListView = rootView.findViewById(R.id.works_list_view);
        worksListView.setVisibility(View.GONE);
        worksListView.setOnEventListener(new UserWorksListView.OnEventListener() {
            @Override
            public void onWorkClick(WorkItem item) {
                ToastUtil.showToast("作品还未发布，暂时无法播放");
            }

            @Override
            public void onEditClick(WorkItem item) {
                // A local draft already holds what the editor needs, so no request is made for it.
                if (item.isLocalDrafts()) {
                    // 本地草稿，直接打开编辑
                    EditWorksActivity.startWithWorks(getActivity(), item);
                    return;
                }

                // 云端草稿，请求云端，获取到编辑信息后再打开编辑
                LoadingDialog.show(getContext());
                UploadRepository.getWorksEditInfo(item.getId(), response -> {
                    // Dismissed before the success check, so the dialog closes on both outcomes.
                    LoadingDialog.dismiss();

                    if (!response.isSuccess()) {
                        ToastUtil.showToast("获取编辑信息失败，code=" + response.getCode() + ", msg=" + response.getErrorMessage());
                        return;
                    }

                    // The editor gets a new WorkItem parsed from the "info" field of the response
                    // data, not the row that was clicked.
                    WorkItem worksItem = new WorkItem();
                    String worksJson = JsonUtil.getStringFromJson("info", response.getData());
                    worksItem.parseJson(worksJson);

                    EditWorksActivity.startWithWorks(getActivity(), worksItem);
                });
            }

            @Override
            public void onDeleteClick(WorkItem item) {
                DeleteConfirmDialog.show(getActivity(), item, waitDelete -> {
                    // Local drafts are removed in the background while the row disappears at once,
                    // without waiting for the removal to finish.
                    if (waitDelete.isLocalDrafts()) {
                        // 删除本地草稿
                        UploadRepository.removeDraftInBackground(waitDelete.getId());
                        worksListView.removeWork(waitDelete.getId());

                        // Example: count 3 becomes 2; a count already at 0 stays 0.
                        count = Math.max(0, count - 1);
                        if (countView != null) {
                            countView.setText(String.valueOf(count));
                        }

                        return;
                    }

                    // 请求删除
                    UploadRepository.deleteWorks(item.getId(), response -> {
                        if (!response.isSuccess()) {
                            ToastUtil.showToast("删除失败，code=" + response.getCode() + ", msg=" + response.getErrorMessage());
                            return;
                        }

                        worksListView.removeWork(waitDelete.getId());

                        count = Math.max(0, count - 1);
                        if (countView != null) {
                            countView.setText(String.valueOf(count));
                        }
                    });
                });
            }

            @Override
            public void onLoadMore() {
                loadMore(DraftsFragment.this);
            }
        });

        // First load starts as soon as the view exists; its result arrives later on the main
        // thread.
        loadData(this);
        return rootView;
    }

    private void dispatchPending() {
        refreshLayout.setRefreshing(true);
        loadData(this);
    }

    /**
     * Replaces the whole list. The count comes from getDeniedTotal, which loadData has already
     * raised by the number of local drafts.
     */
    private void showData(WorkPage data) {
        refreshLayout.setRefreshing(false);

        this.data = data;

        List<WorkItem> list = data.getList();
        boolean isEmpty = list.size() == 0;

        if (isEmpty) {
            rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            worksListView.setVisibility(View.GONE);

            count = 0;
            if (countView != null) {
                countView.setText("0");
            }

            return;
        }

        rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
        worksListView.setVisibility(View.VISIBLE);

        worksListView.setData(list);

        count = data.getDeniedTotal();
        if (countView != null) {
            countView.setText(String.valueOf(count));
        }
    }

    /**
     * Adds rows only; count and empty view stay unchanged, and data now points to this page so the
     * next loadMore continues from its token.
     */
    private void appendData(WorkPage append) {
        this.data = append;
        worksListView.addWorks(append.getList());
    }

    /**
     * Text is written only once onCreateView has run; otherwise the next showData fills it.
     */
    public void setCountView(TextView countView) {
        this.countView = countView;

        if (worksListView != null) {
            countView.setText(String.valueOf(count));
        }
    }

    /**
     * Static and holding only a WeakReference, so the background task keeps no strong hold on the
     * fragment. If it is collected first, the result is dropped.
     */
    private static void loadData(DraftsFragment messagePtr) {
        final WeakReference<DraftsFragment> ptr = new WeakReference<>(messagePtr);

        AppExecutor.execute(() -> {
            WorkPage pendingList = UploadRepository.getWorksList(2, "", 99);

            List<WorkItem> localDrafts = UploadRepository.getDrafts();
            int localDraftsCount = localDrafts.size();

            // 本地的拿到最后统一排序
            localDrafts.addAll(pendingList.getList());
            // Sorts by createTimeMs, newest first: times 100, 300, 200 become 300, 200, 100.
            // Collections.sort is stable, so on equal times a local draft stays ahead of a server
            // item.
            Collections.sort(localDrafts, (o1, o2) -> {
                if (o1.getCreateTimeMs() < o2.getCreateTimeMs())
                    return 1;

                return o1.getCreateTimeMs() == o2.getCreateTimeMs() ? 0 : -1;
            });
            pendingList.setList(localDrafts);
            // Example: server total 5 plus 3 local drafts gives 8.
            pendingList.setDeniedTotal(pendingList.getDeniedTotal() + localDraftsCount);

            AppContext.runOnMain(() -> {
                DraftsFragment fragment = ptr.get();
                if (fragment == null) return;

                fragment.showData(pendingList);
            });
        });
    }

    private static void loadMore(DraftsFragment messagePtr) {
        final WeakReference<DraftsFragment> ptr = new WeakReference<>(messagePtr);

        // Returns without a request when the saved page reported no further entries.
        if (!messagePtr.data.isHasNext()) return;
        final String newStart = messagePtr.data.getNewStart();

        AppExecutor.execute(() -> {
            // Later pages come from the server only; local drafts are merged just on a full
            // reload.
            WorkPage pendingList = UploadRepository.getWorksList(2, newStart, 99);
            AppContext.runOnMain(() -> {
                DraftsFragment fragment = ptr.get();
                if (fragment == null) return;

                fragment.appendData(pendingList);
            });
        });
    }

}
