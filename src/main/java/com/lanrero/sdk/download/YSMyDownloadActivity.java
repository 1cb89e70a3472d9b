/*
 * Shows the user's video downloads as a list where each entry can be paused, resumed, deleted or
 * played, and keeps the rows current as progress arrives. onCreate builds the views and listeners,
 * registers downloadListener with DogeInfoManager and calls loadDownloadList, which parses the
 * JSON from DogeManager into the shared downloads list that the inner DownloadAdapter renders.
 * Progress callbacks are parsed into fresh DownloadInfo objects and handed, on the main thread, to
 * updateDownload, which merges each one into the matching list entry. setEditMode switches between
 * normal and selection mode. The selectedItems set is shared by the activity and every view holder
 * and is emptied each time edit mode is left. The listener registered in onCreate is removed in
 * onDestroy.
 */
package com.lanrero.sdk.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DelayUtil;
import com.lanrero.framework.util.FileUtil;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.framework.widget.PopupMenu;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.download.info.DownloadInfo;
import com.lanrero.sdk.player.DogePlayerAcitivty;
import com.elvetro.support.DogeInfoManager;
import com.elvetro.support.DogeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YSMyDownloadActivity extends TopBarActivity {

    /**
     * Holds the rows for both the activity and the adapter. It stays null until the first JSON
     * array parses, is replaced on each reload, sorted in place by sortDownloads, and its entries
     * are changed in place by updateDownload through copyFrom.
     */
    private List<DownloadInfo> downloads;
    private DownloadAdapter adapter;
    private RecyclerView recyclerView;
    private TextView cancelMenuView;
    private ImageView moreMenuView;
    private ViewGroup bottomMenu;
    private TextView selectAllView;
    private TextView deleteView;

    private TextView emptyView;

    private boolean isEditMode = false;
    /**
     * Selection made in edit mode. Membership goes through DownloadInfo's equals and hashCode.
     * Because updateDownload changes list entries in place rather than replacing them, a selected
     * entry stays the same object while its progress changes.
     */
    private HashSet<DownloadInfo> selectedItems = new HashSet<>();

    /**
     * Opens the screen without extras; the list is always read fresh in onCreate.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, YSMyDownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.ys_layout_video_download);
        ((LinearLayout) findViewById(R.id.ys_activity_title_top)).addView(createStatusBarView(), 0);
        ((TextView) findViewById(R.id.top_bar_title_view)).setText("我的下载");
        findViewById(R.id.ys_activity_title_top).setBackgroundResource(R.drawable.ys_bg_common_top);
        initViews();
        initListeners();
        // Sets the initial title-bar state: the more icon is shown and the cancel text and bottom
        // bar are hidden. The adapter refresh this triggers is harmless before loading, because
        // getItemCount returns 0 while downloads is null.
        setEditMode(false);
        DogeInfoManager.addDownloadListener(downloadListener);
        // Reads the list synchronously on the UI thread, then shows or hides the empty message
        // after the loading dialog's delayed dismissal.
        loadDownloadList();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_video_list);
        adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(null);//取消动画

        cancelMenuView = findViewById(R.id.tv_menu_cancel);
        moreMenuView = findViewById(R.id.iv_menu_more);
        bottomMenu = findViewById(R.id.ll_bottom_menu);
        selectAllView = findViewById(R.id.tv_all_select);
        deleteView = findViewById(R.id.tv_delete);
        emptyView = findViewById(R.id.tv_bg_message);
    }


    private void initListeners() {
        // The empty message also works as a retry button that rereads the list from storage.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDownloadList();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        findViewById(R.id.ys_search_title_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same title-bar area does two jobs, chosen by which child is visible. While editing
        // it shows the cancel text and leaves edit mode. Otherwise it opens the popup menu.
        findViewById(R.id.ys_search_title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelMenuView.getVisibility() == View.VISIBLE) {
                    setEditMode(false);
                } else if (moreMenuView.getVisibility() == View.VISIBLE) {
                    //显示popupmenu
                    PopupMenu popupMenu = new PopupMenu(YSMyDownloadActivity.this);
                    popupMenu.addItem("全部开始");
                    popupMenu.addItem("全部停止");
                    popupMenu.addItem("编辑");
                    popupMenu.setItemClickListener(new PopupMenu.ItemClickListener() {
                        @Override
                        public void click(String menuItem, int id) {
                            // The popup reports the tapped item by its label, so these strings
                            // must match the ones passed to addItem above exactly.
                            if (menuItem.equals("全部开始")) {
                                resumeOrPauseAll(true);
                            } else if (menuItem.equals("全部停止")) {
                                resumeOrPauseAll(false);
                            } else if (menuItem.equals("编辑")) {
                                setEditMode(true);
                            }

                        }
                    });
                    popupMenu.showAsDropDown(findViewById(R.id.ys_search_title_right_layout));
                }
            }
        });
    }


    /**
     * Hiding the right title area on an empty list removes the only way into the popup menu and
     * edit mode.
     */
    private void updateMenuVisibility() {
        if (downloads.size() > 0) {
            findViewById(R.id.ys_search_title_right_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ys_search_title_right_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sends resume or pause for every entry whatever its current status, passing the same three
     * getters used by cancel and by the row click. It does not refresh the rows itself; any change
     * shows up through the progress listener.
     */
    private void resumeOrPauseAll(boolean resume) {
        if (downloads.size() > 0) {
            for (DownloadInfo info : downloads) {
                if (resume) {
                    DogeInfoManager.resumeDownloadTask(info.getProgress(), info.getQuality(), info.getSegmentCount());
                } else {
                    DogeInfoManager.pauseDownloadTask(info.getProgress(), info.getQuality(), info.getSegmentCount());
                }
            }

        }
    }

    /**
     * Works like a toggle based on counts. If the selection size equals the list size, everything
     * is cleared; otherwise every entry is added. With an empty list and an empty selection, the
     * sizes match and nothing changes.
     */
    private void toggleSelectAll() {
        if (selectedItems.size() == downloads.size()) {
            selectedItems.clear();
        } else {
            selectedItems.addAll(downloads);
        }
        updateBottomBar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels each selected task first and then removes those entries from the in-memory list. If
     * the reload that follows fails to parse, the error path keeps the current list, so the
     * deleted rows are already gone from it.
     */
    private void deleteSelected() {
        for (DownloadInfo info : selectedItems) {
            DogeInfoManager.cancelDownloadTask(info.getProgress(), info.getQuality(), info.getSegmentCount());
        }
        for (DownloadInfo info : selectedItems) {
            if (downloads.contains(info)) {
                downloads.remove(info);
            }
        }
        selectedItems.clear();
        // The reload replaces downloads again and refreshes the empty state and the menu.
        // setEditMode(false) then hides the bottom bar and clears the selection, which is already
        // empty here.
        loadDownloadList();

        setEditMode(false);
    }

    /**
     * Leaving edit mode always clears the selection, so entering it again starts with nothing
     * selected. The full refresh makes every bound row show or hide its select icon.
     */
    private void setEditMode(boolean isEdit) {
        isEditMode = isEdit;
        if (isEdit) {
            bottomMenu.setVisibility(View.VISIBLE);
            cancelMenuView.setVisibility(View.VISIBLE);
            moreMenuView.setVisibility(View.GONE);
            updateBottomBar();
        } else {
            bottomMenu.setVisibility(View.GONE);
            cancelMenuView.setVisibility(View.GONE);
            moreMenuView.setVisibility(View.VISIBLE);
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the delete button and the select-all label in step with the selection. With 2 of 3
     * rows selected, delete is enabled with a count of 2 and the label offers select all. With 3
     * of 3, the label switches to deselect all.
     */
    private void updateBottomBar() {
        if (selectedItems.size() > 0) {
            deleteView.setEnabled(true);
        } else {
            deleteView.setEnabled(false);
        }
        deleteView.setText("删除（" + selectedItems.size() + "）");
        if (selectedItems.size() == downloads.size()) {
            selectAllView.setText("全不选");
        } else {
            selectAllView.setText("全选");
        }
    }


    /**
     * Called by DogeInfoManager with a JSON array of task states. Each element becomes a new
     * DownloadInfo and is merged on the main thread. A missing key or bad JSON stops the loop
     * through the catch, so elements before the bad one are still posted and later ones are
     * dropped.
     */
    DogeInfoManager.DownloadListener downloadListener = new DogeInfoManager.DownloadListener() {
        @Override
        public void onDownloadingProgressUpdate(String json) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    final DownloadInfo info = new DownloadInfo();
                    // Reads the same keys into the same setters as loadDownloadList, so the
                    // objects compare by the same vcode value in updateDownload. The downloaded
                    // flag is not read here; the status string comes straight from the callback.
                    info.setProgress(temp.getInt("userid"));
                    info.setQuality(temp.getString("vcode"));
                    info.setSegmentCount(temp.getInt("vtype"));
                    info.setUrl(temp.getString("videoname"));
                    info.setDownloaded(temp.getLong("progress"));
                    info.setTotalSize(temp.getInt("size"));
                    info.setStatus(temp.getString("status"));
                    // Only adapter access is moved to the main thread. Parsing happens on whatever
                    // thread delivers the callback.
                    AppContext.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateDownload(info);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Back leaves edit mode first and closes the screen only on a second press.
        if (isEditMode) {
            setEditMode(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, DogeInfoManager would keep calling a listener that touches this activity's
        // adapter after the activity is destroyed.
        DogeInfoManager.removeDownloadListener(downloadListener);
    }

    /**
     * LoadingDialog.show comes before the read because the read and the parse both run on the
     * calling thread, and the dialog is dismissed 500 ms later on both the success and the failure
     * path.
     */
    private void loadDownloadList() {
        LoadingDialog.show(this);
        String rs = DogeManager.readDownloadList(this);

        try {
            JSONArray jsonArray = new JSONArray(rs);
            // The list is replaced only after the JSON array parses. If the parse throws, the
            // previous list stays, and the empty message is shown only if there is no list.
            downloads = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                DownloadInfo downloadInfo = new DownloadInfo();

                // Stored entries have only two states. A finished entry gets Terminated and sets
                // the finished flag; an unfinished one gets Pausing, so tapping it resumes the
                // task.
                boolean downloaded = temp.getBoolean("downloaded");
                downloadInfo.setFinished(downloaded);
                downloadInfo.setStatus(downloaded ? DownloadInfo.DownloadStatus.Terminated.toString() : DownloadInfo.DownloadStatus.Pausing.toString());
                downloadInfo.setProgress(temp.getInt("userid"));
                downloadInfo.setQuality(temp.getString("vcode"));
                downloadInfo.setSegmentCount(temp.getInt("vtype"));
                downloadInfo.setUrl(temp.getString("videoname"));
                downloadInfo.setDownloaded(temp.getLong("progress"));
                downloadInfo.setTotalSize(temp.getInt("size"));
                // If an element is missing a key, the exception leaves downloads holding only the
                // entries parsed so far. The catch then keeps that partial list without sorting it
                // or refreshing the adapter.
                downloads.add(downloadInfo);
            }
            AppContext.runOnMain(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismissDelayed(500, new DelayUtil.Callback() {
                        @Override
                        public void onTimeout() {
                            // After a successful parse, this is the only place the adapter is
                            // refreshed: sortDownloads calls notifyDataSetChanged.
                            if (downloads.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                adapter.sortDownloads();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText("暂无下载数据");
                            }
                            updateMenuVisibility();
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("YSMyDownloadActivity", "Exception: " + e);
            // The empty state is shown only when there is nothing to show, so a failed reload
            // after an earlier good one keeps the old rows on screen.
            LoadingDialog.dismissDelayed(500, new DelayUtil.Callback() {
                @Override
                public void onTimeout() {
                    if (downloads == null || downloads.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("暂无下载数据");
                        findViewById(R.id.ys_search_title_right_layout).setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        public DownloadAdapter(Context context) {
            this.context = context;
        }

        /**
         * Puts finished entries first. Collections.sort is stable, so each group keeps its stored
         * order: [A unfinished, B finished, C unfinished] becomes [B, A, C].
         */
        public void sortDownloads() {
            Collections.sort(downloads, new Comparator<DownloadInfo>() {
                @Override
                public int compare(DownloadInfo o1, DownloadInfo o2) {
                    //已完成的在前
                    return compareInfo(o1, o2);
                }

                public int compareInfo(DownloadInfo o1, DownloadInfo o2) {
                    int a1 = 0, a2 = 0;
                    // Turns the finished flag into a key of 0 for finished and 1 for unfinished,
                    // so the ascending order puts finished first.
                    if (!o1.isFinished()) a1 = 1;
                    if (!o2.isFinished()) a2 = 1;
                    if (a1 > a2) return 1;
                    else if (a2 > a1) return -1;
                    else return 0;
                }
            });
            notifyDataSetChanged();
        }

        /**
         * Finds the first entry with the same quality value and copies the update into it, keeping
         * the list object and its place in the selection.
         */
        public void updateDownload(DownloadInfo info) {
            int position = -1;
            boolean needUpdate = true;
            for (int i = 0; i < downloads.size(); i++) {
                DownloadInfo temp = downloads.get(i);
                if (temp.getQuality().equals(info.getQuality())) {
                    // When an unfinished entry becomes finished, the whole list is refreshed
                    // instead of one row. The list is not re-sorted here, so the finished entry
                    // stays where it is until the next load.
                    if (!temp.isFinished() && info.isFinished()) {
                        temp.copyFrom(info);
                        notifyDataSetChanged();
                        return;
                    }
                    temp.copyFrom(info);
                    needUpdate = false;
                    position = i;
                    break;
                }
            }
            // If no entry matches, the update is not added to the list; only a full refresh
            // happens. A new task therefore appears only after loadDownloadList runs again.
            if (needUpdate) {
                Log.d("YSMyDownloadActivity", "updateDownloadInfo: 调用了notifyDataSetChanged");
                notifyDataSetChanged();
            } else {
                Log.d("YSMyDownloadActivity", "updateDownloadInfo: notifyItemChanged");
                notifyItemChanged(position);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadViewHolder(LayoutInflater.from(context).inflate(R.layout.qf_video_download_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DownloadViewHolder downloadViewHolder = (DownloadViewHolder) holder;
            downloadViewHolder.bindData(downloads.get(position));
        }

        @Override
        public int getItemCount() {
            // Guards the binding that can happen before the first successful load, when downloads
            // is still null.
            return downloads == null ? 0 : downloads.size();
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            private ImageView selectIcon;
            private ImageView coverImage;

            private TextView nameText;
            private TextView stateText;
            private TextView sizeText;
            private ProgressBar progressBar;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                selectIcon = itemView.findViewById(R.id.iv_select);
                coverImage = itemView.findViewById(R.id.iv_cover);
                nameText = itemView.findViewById(R.id.tv_video_name);
                progressBar = itemView.findViewById(R.id.pb_video);
                stateText = itemView.findViewById(R.id.tv_video_state);
                sizeText = itemView.findViewById(R.id.tv_video_size);
            }

            /**
             * Rows are recycled, so any view this method leaves unset keeps the value from the
             * previous entry bound to that holder.
             */
            void bindData(DownloadInfo info) {
                // Cover URLs are kept in preferences under the entry's quality value. When none is
                // stored, the loader is called with the placeholder cover.
                String url = PreferenceUtil.getString2("config_save_video_cover", info.getQuality(), "");
                if (TextUtils.isEmpty(url)) {
                    ImageLoader.load(coverImage, url, R.mipmap.ic_video_cover_h, false, true, null, null);
                } else {
                    ImageLoader.load(coverImage, url);
                }
                if (isEditMode) {
                    selectIcon.setVisibility(View.VISIBLE);
                    if (selectedItems.contains(info)) {
                        selectIcon.setImageResource(R.mipmap.ic_video_download_select);
                    } else {
                        selectIcon.setImageResource(R.mipmap.ic_video_download_select_normal);
                    }
                } else {
                    selectIcon.setVisibility(View.GONE);
                }
                // The percentage truncates. 512 of 2048 gives 0.25 × 100 = 25, and 1000 of 3000
                // gives 33. With a positive total and a negative downloaded value, the progress
                // bar and size text are left as they were. With a total of 0 or less, only the
                // size text changes.
                if (info.getTotalSize() > 0) {
                    if (info.getDownloaded() >= 0) {
                        int percent = (int) (((double) info.getDownloaded() / (double) info.getTotalSize()) * 100);
                        progressBar.setProgress(percent);
                        String s1 = FileUtil.formatFileSize(info.getDownloaded());
                        String s2 = FileUtil.formatFileSize(info.getTotalSize());
                        sizeText.setText(s1 + " / " + s2);
                    }
                } else {
                    sizeText.setText("0KB");
                }
                nameText.setText(info.getUrl());
                // A status that matches none of these leaves the state text unchanged from the
                // previous binding.
                if (info.getStatus().equals(DownloadInfo.DownloadStatus.Downloading.toString())) {
                    stateText.setText("下载中");
                } else if (info.getStatus().equals(DownloadInfo.DownloadStatus.Pausing.toString())) {
                    stateText.setText("已暂停");
                } else if (info.getStatus().equals(DownloadInfo.DownloadStatus.Terminated.toString())) {
                    // A completed entry always shows a full bar and only the total size,
                    // overriding the values set above.
                    stateText.setText("已完成");
                    progressBar.setProgress(100);
                    sizeText.setText(FileUtil.formatFileSize(info.getTotalSize()));
                } else if (info.getStatus().equals(DownloadInfo.DownloadStatus.Waiting.toString())) {
                    stateText.setText("等待中");
                } else if (info.getStatus().equals(DownloadInfo.DownloadStatus.Default.toString())) {
                    stateText.setText("等待中");
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode) {
                            // Toggling a selection updates only this row's icon and the bottom
                            // bar, with no adapter refresh.
                            if (selectedItems.contains(info)) {
                                selectedItems.remove(info);
                                selectIcon.setImageResource(R.mipmap.ic_video_download_select_normal);
                            } else {
                                selectedItems.add(info);
                                selectIcon.setImageResource(R.mipmap.ic_video_download_select);
                            }
                            updateBottomBar();
                        } else {
                            // A paused entry resumes. Any other entry is played if it is finished
                            // and paused if it is not. Entries loaded as finished carry Terminated
                            // rather than Pausing, so tapping them opens the player.
                            if (info.getDownloadStatus().equals(DownloadInfo.DownloadStatus.Pausing)) {
                                DogeInfoManager.resumeDownloadTask(info.getProgress(), info.getQuality(), info.getSegmentCount());
                            } else {
                                if (info.isFinished()) {
                                    DogePlayerAcitivty.launch(YSMyDownloadActivity.this, info);
                                } else {
                                    DogeInfoManager.pauseDownloadTask(info.getProgress(), info.getQuality(), info.getSegmentCount());
                                }
                            }

                        }
                    }
                });
            }


        }

    }
}
