/*
 * Shows the play history list and lets the user select and delete entries. The screen moves
 * between three states: empty (only the empty view), browsing (the list plus an edit button) and
 * editing (the list in selection mode plus a bottom bar). showEmptyState, onRecordsLoaded,
 * enterEditMode and exitEditMode switch between these states. A RecordController loads the records
 * and reports back through onRecordsLoaded, and deletions go to the same controller.
 */
package com.lanrero.sdk.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.record.controller.RecordController;
import com.lanrero.sdk.record.widget.RecordListView;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.LinkedHashMap;
import java.util.List;

public class YSPlayRecordActivity extends TopBarActivity implements View.OnClickListener, RecordController.RecordLoadCallback {

    private View topBarRightView;
    private TextView topBarRightText;

    private View bottomBar;
    private TextView bottomLeftText;
    private TextView bottomRightText;

    private RecordListView recordListView;
    private View emptyView;

    /**
     * True only between enterEditMode and the next exitEditMode or showEmptyState. The back key
     * and the top-left button check it so that they leave edit mode instead of closing the screen.
     */
    private boolean editing = false;

    private RecordController controller;

    // color constants
    private static final int COLOR_DISABLED = Color.parseColor("#80ff7c90");
    /**
     * COLOR_DISABLED is this same color at 0x80 alpha. It marks the delete label while nothing is
     * selected.
     */
    private static final int COLOR_ACTIVE = Color.parseColor("#ff7c90");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.ys_activity_play_record);

        LinearLayout topBar = (LinearLayout) findViewById(R.id.ys_record_top_bar);
        // Inserted at index 0 so the status bar spacer comes before the top bar's own children.
        topBar.addView(createStatusBarView(), 0);
        topBar.setBackgroundResource(R.drawable.ys_bg_common_top);

        applyTopBarStyle();
        // Views are looked up before the controller is created, because its load callback writes
        // to them.
        initViews();

        controller = new RecordController(this, this);
        controller.loadRecords();
    }

    private void applyTopBarStyle() {
        SdkConfig config = SdkConfig.getInstance();
        ImageView leftIcon = (ImageView) findViewById(R.id.ys_record_top_bar_left_img);
        leftIcon.setImageResource(config.backIcon);

        TextView title = (TextView) findViewById(R.id.ys_record_top_bar_title_view);
        title.setTextColor(getResources().getColor(config.topTextColor));
        TextView topRight = (TextView) findViewById(R.id.ys_record_top_bar_right_text);
        topRight.setTextColor(getResources().getColor(config.topTextColor));
    }

    private void initViews() {
        topBarRightView = findViewById(R.id.ys_record_top_bar_right_view);
        topBarRightText = (TextView) findViewById(R.id.ys_record_top_bar_right_text);

        bottomBar = findViewById(R.id.ys_record_bottom_bar);
        bottomLeftText = (TextView) findViewById(R.id.ys_record_bottom_left_text);
        bottomRightText = (TextView) findViewById(R.id.ys_record_bottom_right_text);

        recordListView = (RecordListView) findViewById(R.id.ys_record_list_view);
        emptyView = findViewById(R.id.ys_record_empty_view);

        // setup listeners
        recordListView.setOnListClickListener(new RecordListView.ClickListener() {
            @Override
            public void onItemClick(ResourceBean bean) {
                // Opening a detail page needs the network, so a tap while offline only shows a
                // toast.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast("网络不可用，请稍后再试");
                    return;
                }
                YSDetailActivityN.startDetailById(YSPlayRecordActivity.this, bean.getId(), bean.getEpisode(), bean.getCategoryId());
            }

            @Override
            public void onLongPress() {
                enterEditMode();
            }

            @Override
            public void onSelectionChanged(List<ResourceBean> selectedList) {
                // Relabels the bottom bar after each selection change. For example, three selected
                // items give the delete label with count 3 in the active color; zero items give
                // the plain label in the disabled color.
                String rightText;
                if (selectedList.size() == 0) {
                    bottomRightText.setTextColor(COLOR_DISABLED);
                    rightText = "删除";
                } else {
                    rightText = "删除（" + selectedList.size() + "）";
                    bottomRightText.setTextColor(COLOR_ACTIVE);
                }
                // The left label offers deselect-all when every item is selected and select-all
                // otherwise, matching what onClick does when it is pressed.
                if (recordListView.isAllSelected()) {
                    bottomLeftText.setText("全不选");
                } else {
                    bottomLeftText.setText("全选");
                }
                bottomRightText.setText(rightText);
            }
        });
        findViewById(R.id.ys_record_top_bar_left_view).setOnClickListener(this);
        topBarRightView.setOnClickListener(this);
        bottomLeftText.setOnClickListener(this);
        bottomRightText.setOnClickListener(this);

        // The screen starts empty, with the edit button hidden, until onRecordsLoaded reports
        // data.
        showEmptyState();
    }

    @Override
    public void onClick(View child) {
        int id = child.getId();
        // The top-left button first leaves edit mode and closes the activity only when not
        // editing, the same rule onBackPressed follows.
        if (id == R.id.ys_record_top_bar_left_view) {
            if (editing) {
                exitEditMode();
            } else {
                YSPlayRecordActivity.this.finish();
            }
        } else if (id == R.id.ys_record_top_bar_right_view) {
            if (editing) {
                exitEditMode();
            } else {
                enterEditMode();
            }
        } else if (id == R.id.ys_record_bottom_left_text) {
            // Chooses between select-all and clear from the list's current selection, not from the
            // label text.
            if (recordListView.isAllSelected()) {
                recordListView.clearSelection();
            } else {
                recordListView.selectAll();
            }
        } else if (id == R.id.ys_record_bottom_right_text) {
            // With nothing selected, the delete label does nothing. When offline, it shows a toast
            // and keeps edit mode, so the selection is kept.
            if (recordListView.getSelectedCount() > 0) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast("网络不可用，请稍后再试");
                    return;
                }
                controller.removeRecords(recordListView.getSelectedData());
                // Edit mode ends as soon as removeRecords returns.
                exitEditMode();
            }
        }
    }

    /**
     * Returns to the browsing state: list and edit button visible, bottom bar hidden, selection
     * mode off and bottom labels reset.
     */
    private void exitEditMode() {
        editing = false;
        topBarRightView.setVisibility(View.VISIBLE);
        recordListView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        topBarRightText.setText("编辑");
        recordListView.setSelectState(false);

        bottomLeftText.setText("全选");
        bottomRightText.setText("删除");
        bottomRightText.setTextColor(COLOR_DISABLED);
    }

    /**
     * Shows the bottom bar and puts the list into selection mode. The labels reset to select-all
     * and a disabled delete.
     */
    private void enterEditMode() {
        editing = true;
        topBarRightView.setVisibility(View.VISIBLE);
        recordListView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        topBarRightText.setText("取消");
        recordListView.setSelectState(true);

        bottomLeftText.setText("全选");
        bottomRightText.setText("删除");
        bottomRightText.setTextColor(COLOR_DISABLED);
    }

    /**
     * Hides everything except the empty view, including the edit button, so edit mode cannot be
     * entered from the top bar while there are no records.
     */
    private void showEmptyState() {
        editing = false;
        topBarRightView.setVisibility(View.GONE);
        recordListView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        topBarRightText.setText("编辑");

        bottomLeftText.setText("全选");
        bottomRightText.setText("删除");
        bottomRightText.setTextColor(COLOR_DISABLED);
    }

    // callback from controller
    @Override
    public void onRecordsLoaded(LinkedHashMap<String, List<ResourceBean>> data) {
        // A null map and an empty map both mean no records. Otherwise the list shows the groups in
        // the map's insertion order. This branch leaves the editing flag and the bottom bar as
        // they are.
        if (data == null || data.size() == 0) {
            showEmptyState();
        } else {
            topBarRightView.setVisibility(View.VISIBLE);
            recordListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recordListView.setData(data);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode; a second press closes the screen.
        if (editing) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Starts the activity with no extras; it loads its own data in onCreate.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, YSPlayRecordActivity.class);
        context.startActivity(intent);
    }
}
