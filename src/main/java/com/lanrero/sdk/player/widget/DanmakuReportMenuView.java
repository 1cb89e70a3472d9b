/*
 * Shows a report menu for one danmaku. setDanmakuData stores the item and calls refresh, which
 * clears the selection and checkbox, shows the message, builds a two-column grid of reasons and
 * wires the checkbox and submit button. Tapping a reason stores its position and redraws the grid
 * and button. Submitting with a selection opens a confirm dialog whose action sends the report
 * through DanmuApi. Every click path reads danmaku, and only refresh attaches the listeners, so
 * setDanmakuData must run before the menu is used.
 */
package com.lanrero.sdk.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.player.danmaku.Danmaku;
import com.lanrero.sdk.resource.api.DanmuApi;
import com.lanrero.sdk.widget.dialog.DialogHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @description <p>弹幕举报菜单</p>
 */
public class DanmakuReportMenuView extends FrameLayout {

    /**
     * Order here is display order in the grid, while the first constructor argument is the reason
     * id sent to the server; the two differ, e.g. the third cell (position 2) sends id 6.
     */
    private List<ReportOption> options = new ArrayList<ReportOption>() {
        {
            add(new ReportOption(1, "违法违禁"));
            add(new ReportOption(2, "色情低俗"));
            add(new ReportOption(6, "恶意刷屏"));
            add(new ReportOption(3, "赌博欺诈"));
            add(new ReportOption(5, "人身攻击"));
            add(new ReportOption(7, "侵犯隐私"));
            add(new ReportOption(4, "垃圾广告"));
            add(new ReportOption(9, "视频无关"));
            add(new ReportOption(8, "引战"));
            add(new ReportOption(10, "剧透"));
        }
    };

    private static class ReportOption {
        ReportOption(int id, String label) {
            this.id = id;
            this.label = label;
        }

        private int id;
        private String label;
    }

    /**
     * Grid position of the chosen reason, -1 for none; refresh resets it so each new danmaku
     * starts unselected.
     */
    private int selectedIndex = -1;
    /**
     * Checkbox state, sent as 2 when set and 1 otherwise; refresh resets it to false.
     */
    private boolean checked = false;
    private Danmaku danmaku;

    public DanmakuReportMenuView(Context context) {
        this(context, null);
    }

    public DanmakuReportMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuReportMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_danmaku_report_menu, this);
    }

    /**
     * Runs on every setDanmakuData, building a fresh adapter over the same options list and
     * re-attaching all listeners, so earlier selection state is dropped.
     */
    private void refresh() {
        selectedIndex = -1;
        checked = false;
        TextView text = findViewById(R.id.menu_danmaku_text);
        text.setText(danmaku.getMessage());
        setupOperationList();
        refreshCheckBox();
        refreshSubmitButton();
    }

    private void setupOperationList() {
        CommonAdapter<ReportOption> adapter = new CommonAdapter<ReportOption>(getContext(), R.layout.item_danmaku_operation, options) {
            @Override
            public int getItemCount() {
                return mDatas == null ? 0 : mDatas.size();
            }

            @Override
            protected void convert(ViewHolder viewHolder, ReportOption item, int position) {
                ImageView icon = (ImageView) viewHolder.getView(R.id.icon);
                TextView text = (TextView) viewHolder.getView(R.id.text);
                // The highlight is decided per bind from selectedIndex, so a new selection only
                // shows after notifyDataSetChanged rebinds the cells.
                if (position == selectedIndex) {
                    icon.setImageResource(R.mipmap.icon_danmaku_circle_red);
                    text.setTextColor(Color.parseColor("#FF759E"));
                } else {
                    icon.setImageResource(R.mipmap.icon_danmaku_circle_grey);
                    text.setTextColor(Color.parseColor("#999999"));
                }
                text.setText(item.label);
                viewHolder.setOnClickListener(R.id.item_root, v -> onItemClick(position, v));
            }

            private void onItemClick(int position, View v) {
                // A full rebind rather than a single-item update, because the previously
                // highlighted cell must also turn grey; the submit button is refreshed so its
                // background follows the new selection.
                selectedIndex = position;
                notifyDataSetChanged();
                refreshSubmitButton();
            }
        };

        RecyclerView recyclerView = findViewById(R.id.operation_container);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Paints the checkbox from checked; toggleChecked calls back here so the image follows each
     * flip, and the click listener is set again each time.
     */
    private void refreshCheckBox() {
        ImageView checkIcon = findViewById(R.id.checked_iv);
        if (checked) {
            checkIcon.setImageResource(R.mipmap.rectangle_red);
        } else {
            checkIcon.setImageResource(R.mipmap.rectangle_grey);
        }
        View checkBox = findViewById(R.id.checked_bt);
        checkBox.setOnClickListener(v -> toggleChecked(v));
    }

    private void toggleChecked(View v) {
        checked = !checked;
        refreshCheckBox();
    }

    private void refreshSubmitButton() {
        View button = findViewById(R.id.submit_bt);
        // The listener is attached in both cases; onSubmitClick repeats the hasSelection check, so
        // a tap on the grey button does nothing.
        if (hasSelection()) {
            button.setBackgroundResource(R.drawable.bg_danmaku_report_bt);
        } else {
            button.setBackgroundResource(R.drawable.bg_danmaku_report_bt_grey);
        }
        button.setOnClickListener(v -> onSubmitClick(v));
    }

    private void onSubmitClick(View v) {
        if (!hasSelection()) return;
        showReportConfirm();
    }

    /**
     * Checks the range of options as well as the -1 sentinel, since options.get(selectedIndex)
     * runs when the report is sent.
     */
    private boolean hasSelection() {
        return selectedIndex >= 0 && selectedIndex < options.size();
    }

    private void showReportConfirm() {
        DialogHelper.showConfirmDialog(getContext(), "确认举报该弹幕", "举报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int danmuId = danmaku.getDanmuId();
                int userId = danmaku.getUserId();
                int appealStatus = checked ? 2 : 1;
                // The chosen option's id, not its grid position, goes to reportDanmu, together
                // with checked mapped to 2 or 1.
                DanmuApi.reportDanmu(danmuId, userId, appealStatus, options.get(selectedIndex).id, response -> onReported(response));
            }

            private void onReported(HttpResponse response) {
                // On success and on code 601 the menu hides itself with GONE; any other code only
                // shows a toast with the code and keeps the menu and its selection for another
                // submit.
                if (response.isSuccess()) {
                    ToastUtil.showToast("举报成功");
                    // hide
                    setVisibility(GONE);
                } else if (response.getCode() == 601) {
                    // already reported
                    ToastUtil.showToast("已举报过该弹幕");
                    setVisibility(GONE);
                } else {
                    ToastUtil.showToast("举报失败，code=" + response.getCode());
                }
            }
        });
    }

    public void setDanmakuData(Danmaku danmakuData) {
        this.danmaku = danmakuData;
        refresh();
    }
}
