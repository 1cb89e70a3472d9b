/*
 * Lets the user pick a local video to upload. The list of local videos is loaded on a background
 * executor while a loading dialog shows, then it is handed back to the UI thread to fill the list
 * view. The "next" button in the top bar passes the chosen video to the edit screen and closes
 * this one.
 */
package com.lanrero.sdk.userupload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.userupload.bean.LocalVideo;
import com.lanrero.sdk.userupload.data.UploadRepository;
import com.lanrero.sdk.userupload.widget.LocalVideoListView;

import java.util.List;

public class VideoChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_video_choose);
        initTopBar("视频");
        TextView nextView = findViewById(R.id.top_bar_right_view);
        nextView.setVisibility(View.VISIBLE);
        nextView.setText("下一步");

        LocalVideoListView listView = findViewById(R.id.local_video_list_view);

        LoadingDialog.show(this);
        // 加载本地视频数据
        AppExecutor.execute(() -> loadLocalVideos(listView));
        nextView.setOnClickListener((v) -> onNextClick(listView, v));
    }

    private void loadLocalVideos(LocalVideoListView view) {
        final List<LocalVideo> videos = UploadRepository.loadLocalVideos();
        // The list view can only be updated on the UI thread, so the result is posted back there.
        runOnUiThread(() -> showVideos(view, videos));
    }

    private static void showVideos(LocalVideoListView view,
                                   List<LocalVideo> videos) {
        LoadingDialog.dismiss();
        view.setData(videos);
    }

    private void onNextClick(LocalVideoListView listView, View v) {
        LocalVideo lv = listView.getSelectedVideo();
        // Nothing selected: the user gets a prompt and stays on this screen.
        if (lv == null) {
            ToastUtil.showToast("请选择视频");
            return;
        }

        EditWorksActivity.startWithLocalVideo(this, lv);
        // Finishing means that pressing back from the edit screen skips this chooser.
        finish();
    }

    public static void start(Activity en) {
        en.startActivity(new Intent(en, VideoChooseActivity.class));
    }
}
