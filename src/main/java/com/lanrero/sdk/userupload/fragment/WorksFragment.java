/*
 * Shows the published-works tab: a pull-to-refresh list of the user's works fetched from the
 * server through UploadRepository. A load runs on AppExecutor and posts the WorkPage to the main
 * thread, where showData swaps the list, the empty view and the count. Paging appends further
 * pages through appendData using the saved page's next-start token. Items under review cannot be
 * played, edited or deleted. Other items open a detail screen, fetch edit info before editing, or
 * are deleted on the server, and each delete lowers a count mirrored into an optional external
 * TextView.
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
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.userupload.EditWorksActivity;
import com.lanrero.sdk.userupload.bean.WorkItem;
import com.lanrero.sdk.userupload.bean.WorkPage;
import com.lanrero.sdk.userupload.data.UploadRepository;
import com.lanrero.sdk.userupload.widget.DeleteConfirmDialog;
import com.lanrero.sdk.userupload.widget.UserWorksListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 作品
 */

public class WorksFragment extends FollowStateFragment {

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private UserWorksListView worksListView;

    /**
     * Number shown in countView. It is taken from the page's work total and lowered by one per
     * successful delete, never below zero.
     */
    private int count = 0;
    private TextView countView;

    /**
     * Last page received. loadMore reads its has-next flag and next-start token from it.
     */
    private WorkPage data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reloads whenever "msg_user_works_num_change" is posted, keeping list and count current.
        subscribe("msg_user_works_num_change", this::onWorksNumChange);
    }

    private void onWorksNumChange(String type, MessageBundle data) {
        loadData(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_works, null);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        // Refresh goes through dispatchPending, and showData stops the spinner when data arrives.
        refreshLayout.setOnRefreshListener(this::dispatchPending);

        rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

        worksListView = rootView.findViewById(R.id.works_list_view);
        worksListView.setVisibility(View.GONE);
        worksListView.setOnEventListener(new UserWorksListView.OnEventListener() {
            @Override
            public void onWorkClick(WorkItem item) {
                // Works under review only show a toast. Every other work opens in
                // SmallDetailActivity.
                if (item.isReviewing()) {
                    // 正在审核中，不可播放
                    ToastUtil.showToast("作品正在审核中，暂时无法播放");
                    return;
                }

                // 已发布作品，打开小详情
                SmallDetailActivity.startFromUpload(getActivity(), item);
            }

            @Override
            public void onEditClick(WorkItem item) {
                // Editing is also refused during review; otherwise edit info is always fetched
                // from the server before the editor opens.
                if (item.isReviewing()) {
                    ToastUtil.showToast("作品正在审核中，暂时无法编辑");
                    return;
                }

                // 请求云端，获取到编辑信息后再打开编辑
                LoadingDialog.show(getContext());
                UploadRepository.getWorksEditInfo(item.getId(), response -> {
                    // Dismissed before checking success, so the dialog never stays open after a
                    // failed request.
                    LoadingDialog.dismiss();

                    if (!response.isSuccess()) {
                        ToastUtil.showToast("获取编辑信息失败，code=" + response.getCode() + ", msg=" + response.getErrorMessage());
                        return;
                    }

                    WorkItem worksItem = new WorkItem();
                    String worksJson = JsonUtil.getStringFromJson("info", response.getData());
                    worksItem.parseJson(worksJson);

                    EditWorksActivity.startWithWorks(getActivity(), worksItem);
                });
            }

            @Override
            public void onDeleteClick(WorkItem item) {
                // The review check runs before the confirm dialog, so no dialog is shown for items
                // under review.
                if (item.isReviewing()) {
                    ToastUtil.showToast("作品正在审核中，暂时无法删除");
                    return;
                }

                DeleteConfirmDialog.show(getActivity(), item, waitDelete -> {
                    // 请求删除
                    UploadRepository.deleteWorks(item.getId(), response -> {
                        if (!response.isSuccess()) {
                            ToastUtil.showToast("删除失败，code=" + response.getCode() + ", msg=" + response.getErrorMessage());
                            return;
                        }

                        worksListView.removeWork(waitDelete.getId());

                        // Example: count 4 becomes 3; at 0 it stays 0.
                        count = Math.max(0, count - 1);
                        if (countView != null) {
                            countView.setText(String.valueOf(count));
                        }
                    });
                });
            }

            @Override
            public void onLoadMore() {
                loadMore(WorksFragment.this);
            }
        });

        loadData(this);
        return rootView;
    }

    private void dispatchPending() {
        refreshLayout.setRefreshing(true);
        loadData(this);
    }

    /**
     * Replaces the list, or shows the empty view and zero when the page holds no items. Otherwise
     * the count comes from getWorkTotal.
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

        count = data.getWorkTotal();
        if (countView != null) {
            countView.setText(String.valueOf(count));
        }
    }

    /**
     * Adds rows only, and count stays as it was. Keeping this page in data makes the next loadMore
     * start from its token.
     */
    private void appendData(WorkPage append) {
        this.data = append;
        worksListView.addWorks(append.getList());
    }

    /**
     * Writes the current count only once onCreateView has run; otherwise showData fills the view
     * later.
     */
    public void setCountView(TextView countView) {
        this.countView = countView;

        if (worksListView != null) {
            countView.setText(String.valueOf(count));
        }
    }

    /**
     * The WeakReference lets the fragment be collected while the request runs, in which case the
     * result is discarded.
     */
    private static void loadData(WorksFragment messagePtr) {
        final WeakReference<WorksFragment> ptr = new WeakReference<>(messagePtr);

        AppExecutor.execute(() -> {
            // Unlike the drafts tab, the server order is kept as is, with no local merge or
            // re-sort.
            WorkPage pendingList = UploadRepository.getWorksList(1, "", 99);
            AppContext.runOnMain(() -> {
                WorksFragment fragment = ptr.get();
                if (fragment == null) return;

                fragment.showData(pendingList);
            });
        });
    }

    private static void loadMore(WorksFragment messagePtr) {
        final WeakReference<WorksFragment> ptr = new WeakReference<>(messagePtr);

        // Returns without a request when the saved page reported no further entries.
        if (!messagePtr.data.isHasNext()) return;
        final String newStart = messagePtr.data.getNewStart();

        AppExecutor.execute(() -> {
            WorkPage pendingList = UploadRepository.getWorksList(1, newStart, 99);
            AppContext.runOnMain(() -> {
                WorksFragment fragment = ptr.get();
                if (fragment == null) return;

                fragment.appendData(pendingList);
            });
        });
    }

}
