/*
 * Shows a month calendar as the list header above the resources for that month. The list is
 * requested on the first onResume for the current categoryId, and each resource's timestamp marks
 * a day in the calendar. Tapping a marked day is forwarded to an OnCalendarChooseListener; tapping
 * an unmarked day does nothing. As on the day pages, the request callback reaches the fragment
 * only through a WeakReference, and the loaded flag with the cached list lets a recreated view
 * redraw without a new request.
 */
package com.lanrero.sdk.schedule.pages;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.schedule.widget.MonthResourceHolder;
import com.lanrero.sdk.schedule.widget.MonthView;
import com.lanrero.sdk.widget.ResourceLinearListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 月历表
 */
public class MonthScheduleFragment extends FollowStateFragment {

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ResourceLinearListView listView;
    private MonthView monthView;
    private boolean loaded = false;
    private List<ResourceBean> resources = new ArrayList<>();
    /**
     * -1 is the category used when setCategoryId is never called. The value is read when a request
     * is built, so it must be set before the first onResume to affect the first load.
     */
    private int categoryId = -1;
    private OnCalendarChooseListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_schedule_month, null);
        dispatchPending();
        return rootView;
    }

    private void dispatchPending() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        // Inflating against the root supplies layout params, while attachToRoot false leaves the
        // header detached so the list can host it.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_month_schedule_view, (ViewGroup) rootView, false);
        monthView = (MonthView) headerView.findViewById(R.id.month_view);

        listView = (ResourceLinearListView) rootView.findViewById(R.id.resource_list_view);
        listView.setHolderClass(MonthResourceHolder.class);
        listView.setHeaderView((ViewGroup) headerView);
        listView.setRefreshable(false);
        listView.setOnItemClickListener(this::openDetail);
        listView.setOnFavorButtonClickListener(MonthScheduleFragment::onFavorClick);
        monthView.setOnItemClickListener(this::onDateChoose);
        // A view rebuilt after data arrived gets its marks and rows back from the cached
        // resources.
        if (loaded) {
            updateMarks();
        }
    }

    private void onSwipeRefresh() {
        refreshLayout.setRefreshing(true);
        requestMonth(this);
    }

    private void openDetail(int position, ResourceBean resourceBean) {
        YSDetailActivityN.startDetailWithCategory(getActivity(), resourceBean, resourceBean.getCategoryId());
    }

    private static void onFavorClick(int position, ResourceBean resourceBean) {
        ResourceApi.toggleFollow(resourceBean);
    }

    /**
     * Only days reported as marked reach the host, which then switches to the day page.
     */
    private void onDateChoose(Calendar calendar, boolean hasMark) {
        if (listener != null && hasMark) {
            listener.onCalendarChoose(calendar);
        }
    }

    @Override
    protected void applyFollowStates(Map<Integer, Boolean> statusMap) {
        if (listView != null) {
            listView.updateFavorData(statusMap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Called from the network callback. It uses refreshLayout, monthView and listView directly, so
     * it expects the view to have been created. Setting loaded stops later onResume calls from
     * requesting again.
     */
    public void setResources(List<ResourceBean> resources) {
        refreshLayout.setRefreshing(false);
        this.loaded = true;
        this.resources = resources;
        updateMarks();
    }

    /**
     * 展示标记
     */
    private void updateMarks() {
        // One entry per resource, in list order, with duplicates kept. MonthView receives the raw
        // second timestamps.
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            times.add(resources.get(i).getTimeStampSecond());
        }
        monthView.setMarkDate(times);
        listView.setData(resources);
    }

    @Override
    public void refresh() {
        if (!loaded) {
            requestMonth(this);
        }
    }

    /**
     * 网络请求本月资源
     *
     * @param fragment 触发请求的Fragment
     */
    private static void requestMonth(final MonthScheduleFragment fragment) {
        // Static, and holding only a weak reference, so an outstanding request does not keep the
        // fragment alive. The categoryId is read at the moment the request is sent.
        final WeakReference<MonthScheduleFragment> reference = new WeakReference<>(fragment);
        ResourceApi.getMonthSchedule(fragment.categoryId, "", (response) -> handleResult(reference, response));
    }

    /**
     * 处理服务端返回结果
     *
     * @param reference MonthScheduleFragment WeakReference
     * @param response  服务端返回结果
     */
    private static void handleResult(final WeakReference<MonthScheduleFragment> reference, HttpResponse response) {
        List<ResourceBean> array;
        if (response.isSuccess()) {
            array = JsonUtil.parseJsonList(JsonUtil.getStringFromJson("list", response.getData()), ResourceBean.class);
        } else {
            // A failed request still goes through setResources with an empty list, which stops the
            // spinner and clears the marks.
            array = new ArrayList<>();
            ToastUtil.showToast("获取本月资源失败, " + response.toString());
        }
        MonthScheduleFragment activity = reference.get();
        if (activity != null) {
            activity.setResources(array);
        }
    }

    /**
     * 监听日历被选中
     */
    public interface OnCalendarChooseListener {
        /**
         * 日历选中
         *
         * @param calendar 日历对象
         */
        void onCalendarChoose(Calendar calendar);
    }

    public void setOnCalendarChooseListener(OnCalendarChooseListener listener) {
        this.listener = listener;
    }
}
