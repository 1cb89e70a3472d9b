/*
 * Shows the resources for one calendar day, optionally filtered by a resource type chosen from a
 * popup list. The owner must call setTypes and setDate before the page becomes visible, because
 * refresh, formatDate and the popup dereference both values. The first onResume sends a request,
 * and the result is kept in resources and loaded so that a recreated view can redraw without
 * asking the server again. The network callback holds the fragment only through a WeakReference,
 * and follow-state changes from the base class are pushed straight into the list view.
 */
package com.lanrero.sdk.schedule.pages;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.schedule.widget.DayResourceHolder;
import com.lanrero.sdk.widget.ResourceLinearListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayPageFragment extends FollowStateFragment {

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private View typeChooseLayout;
    private TextView typeNameView;
    private ImageView iconView;
    private ResourceLinearListView listView;

    private Calendar date;
    private List<ResourceTypeBean> types;
    private int typeIndex;
    private boolean loaded = false;
    private List<ResourceBean> resources = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_day_page, null);
        dispatchPending();
        return rootView;
    }

    /**
     * Runs on every onCreateView, so each new view is bound again. If data arrived earlier it is
     * redrawn from the cached list with no new request.
     */
    private void dispatchPending() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        typeChooseLayout = rootView.findViewById(R.id.type_choose_layout);
        typeNameView = (TextView) rootView.findViewById(R.id.type_name);
        iconView = (ImageView) rootView.findViewById(R.id.icon_choose_state);
        listView = (ResourceLinearListView) rootView.findViewById(R.id.resource_list_view);
        listView.setHolderClass(DayResourceHolder.class);
        listView.setRefreshable(false);
        typeChooseLayout.setOnClickListener(this::onTypeChooseClick);
        listView.setOnItemClickListener(this::openDetail);
        listView.setOnFavorButtonClickListener(DayPageFragment::onFavorClick);

        if (loaded) {
            showResources();
        }
        updateTypeName();
    }

    /**
     * A swipe always asks again for the current type and date. This matters because refresh()
     * stops requesting once loaded is true.
     */
    private void onSwipeRefresh() {
        refreshLayout.setRefreshing(true);
        requestResources(this, types.get(typeIndex).getCategoryId(), formatDate());
    }

    private void onTypeChooseClick(View view) {
        showTypePopup(iconView);
    }

    private void openDetail(int position, ResourceBean resourceBean) {
        YSDetailActivityN.startDetailWithCategory(getActivity(), resourceBean, resourceBean.getCategoryId());
    }

    private static void onFavorClick(int position, ResourceBean resourceBean) {
        ResourceApi.toggleFollow(resourceBean);
    }

    /**
     * Keeps only entries whose getTp() returns 3 and skips any entry already present by equals. A
     * synthetic "综合" entry with category id -1 is then inserted at index 0, and the selection is
     * reset to it. For example, an input of [A(tp 3), B(tp 1), A(tp 3)] becomes [综合, A].
     */
    void setTypes(List<ResourceTypeBean> list) {
        types = new ArrayList<>();
        for (ResourceTypeBean item : list) {
            if (item.getTp() == 3 && !types.contains(item)) {
                types.add(item);
            }
        }
        ResourceTypeBean bean = new ResourceTypeBean();
        bean.setTypeName("综合");
        bean.setCategoryId(-1);
        types.add(0, bean);
        typeIndex = 0;
    }

    void setDate(Calendar calendar) {
        date = calendar;
    }

    private void updateTypeName() {
        // Guards against setTypes never having been called and against an index outside the list.
        if (types != null && typeIndex >= 0 && typeIndex < types.size()) {
            typeNameView.setText(types.get(typeIndex).getTypeName());
        }
    }

    private void showTypePopup(View anchor) {
        LinearLayout popupLayout = new LinearLayout(getActivity());
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupLayout.setLayoutParams(layoutParams);
        popupLayout.setBackgroundResource(R.drawable.popup_window_view_bg);
        int size = DensityUtils.dp2px(getActivity(), 7.0f);
        popupLayout.setPadding(0, size, 0, size);
        // The last argument makes the popup focusable.
        PopupWindow popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The arrow shows its expanded state while the popup is open. The dismiss listener
        // restores it however the popup closes, whether by a tap outside or by picking an entry.
        iconView.setImageResource(R.mipmap.icon_type_choose_expand);
        popupWindow.setOnDismissListener(this::resetTypeIcon);
        for (int i = 0; i < types.size(); i++) {
            TextView textView = new TextView(getActivity());
            int width = DensityUtils.dp2px(getActivity(), 107.0f);
            textView.setMinWidth(width);
            textView.setPadding(0, size, 0, size);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            textView.setText(types.get(i).getTypeName());
            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            textView.setOnClickListener((view) -> onTypeSelected(popupWindow, finalI, view));
            popupLayout.addView(textView);
        }
        // With gravity START the x offset is measured from the anchor's left edge, so shifting
        // left by the 107dp row width lines the popup's right edge up with the anchor's right
        // edge. For example, a 40dp anchor gives an offset of 40 - 107 = -67dp.
        int xOffset = anchor.getWidth() - DensityUtils.dp2px(getActivity(), 107.0f);
        int yOff = DensityUtils.dp2px(getActivity(), 8.0f);
        popupWindow.showAsDropDown(anchor, xOffset, yOff, Gravity.START);
    }

    private void resetTypeIcon() {
        iconView.setImageResource(R.mipmap.icon_type_choose_narrow);
    }

    private void onTypeSelected(PopupWindow popupWindow, int pos, View clickedView) {
        popupWindow.dismiss();
        // Choosing the entry that is already selected only closes the popup and sends no request.
        if (this.typeIndex == pos) {
            return;
        }
        this.typeIndex = pos;
        updateTypeName();
        requestResources(this, types.get(pos).getCategoryId(), formatDate());
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void applyFollowStates(Map<Integer, Boolean> statusMap) {
        if (listView != null) {
            listView.updateFavorData(statusMap);
        }
    }

    /**
     * 请求资源数据
     */
    private static void requestResources(final DayPageFragment fragment, int categoryId, final String date) {
        final WeakReference<DayPageFragment> reference = new WeakReference<>(fragment);
        ResourceApi.getDaySchedule(categoryId, date, (response) -> handleResources(date, reference, response));
    }

    /**
     * 处理资源数据
     */
    private static void handleResources(String date, final WeakReference<DayPageFragment> reference, HttpResponse response) {
        List<ResourceBean> array;
        if (response.isSuccess()) {
            String str = JsonUtil.getStringFromJson("list", response.getData());
            array = JsonUtil.parseJsonList(str, ResourceBean.class);
        } else {
            array = new ArrayList<>();
            ToastUtil.showToast("获取日资源失败, date=" + date + ", " + response.toString());
        }
        DayPageFragment activity = reference.get();
        if (activity != null) {
            activity.onResourcesLoaded(array);
        }
    }

    /**
     * 获取服务端格式时间
     *
     * @return 日期
     */
    private String formatDate() {
        // A fixed locale keeps the yyyy-MM-dd output, a four-digit year with a zero-padded month
        // and day, the same on every device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(date.getTime());
    }

    /**
     * The response can arrive before the view exists. In that case the list is only stored, and
     * dispatchPending draws it once the view is created.
     */
    private void onResourcesLoaded(List<ResourceBean> array) {
        refreshLayout.setRefreshing(false);
        loaded = true;
        resources = array;
        if (listView != null) {
            showResources();
        }
    }

    private void showResources() {
        if (listView == null) {
            return;
        }
        listView.setData(resources);
    }

    @Override
    public void refresh() {
        // Only the first load is triggered here, and it always uses index 0, the entry that
        // setTypes prepends.
        if (!loaded) {
            requestResources(this, types.get(0).getCategoryId(), formatDate());
        }
    }
}
