/*
 * Backs the screen where the user fills in details for an upload, started either from a picked
 * local video or from an existing work. The static starters put the data type and the matching
 * serializable object into the intent. initData reads them back and fills the edit view.
 * Submitting hands the edit view to a submitter. When the screen is destroyed, the view's current
 * input is saved as a draft unless finishAfterSubmit ran first.
 */
package com.lanrero.sdk.userupload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.userupload.bean.LocalVideo;
import com.lanrero.sdk.userupload.bean.UploadDraft;
import com.lanrero.sdk.userupload.bean.WorkItem;
import com.lanrero.sdk.userupload.data.UploadRepository;
import com.lanrero.sdk.userupload.publish.WorkSubmitter;
import com.lanrero.sdk.userupload.widget.EditWorksView;

public class EditWorksActivity extends BaseActivity {

    /**
     * These keys are shared by the static starters and initData, so both sides must use the same
     * strings or the extras are read back as missing.
     */
    private static String dataTypeKey = "data_type";
    private static String localVideoKey = "local_video";
    private static String worksKey = "works";

    /**
     * Type codes stored in the intent under dataTypeKey; onDestroy uses them to decide whether a
     * draft is saved.
     */
    private static int TYPE_LOCAL_VIDEO = 1;
    private static int TYPE_WORKS = 2;


    private int dataType; // 数据来源：本地视频或作品
    private LocalVideo localVideo;
    private WorkItem works;
    private EditWorksView editView;
    private boolean shouldSaveOnDestroy = true; // 标识在页面销毁时，是否保存到草稿

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_edit_works);
        initTopBar("信息填写");

        editView = findViewById(R.id.edit_works_view);

        TextView submitBt = findViewById(R.id.submit_bt);
        submitBt.setOnClickListener(this::onSubmitClick);
        initData();
    }

    /**
     * A new submitter is built on each click, so it always reads what the edit view holds at that
     * moment.
     */
    private void onSubmitClick(View v) {
        WorkSubmitter submitter = new WorkSubmitter(editView);
        submitter.submit();
    }

    private void initData() {
        Intent intent = getIntent();
        // An intent with no type extra is treated as a local video import, which also makes it
        // eligible for draft saving on exit.
        dataType = intent.getIntExtra(dataTypeKey, TYPE_LOCAL_VIDEO);
        if (dataType == TYPE_LOCAL_VIDEO) {
            localVideo = (LocalVideo) intent.getSerializableExtra(localVideoKey);
            // If the extra is missing or null, the view keeps its empty defaults, but onDestroy
            // still saves it as a draft for this type.
            if (localVideo != null) {
                editView.setLocalVideoBean(localVideo);
            }
        } else if (dataType == TYPE_WORKS) {
            works = (WorkItem) intent.getSerializableExtra(worksKey);
            if (works != null) {
                editView.setWorksData(works);
            }
        }
    }

    /** 结束页面，销毁时不再保存到草稿箱 */
    public void finishAfterSubmit() {
        // The flag must be cleared before finish(), because onDestroy checks it to skip the draft
        // save after a successful submit.
        shouldSaveOnDestroy = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only edits that came from a local video, or from a work whose state is -1, are saved
        // here. Opening a reviewed or published work and leaving writes nothing.
        super.onDestroy();
        // 如果是本地视频导入的或者已存在的本地草稿
        if (shouldSaveOnDestroy && (dataType == TYPE_LOCAL_VIDEO ||
                isLocalDraft())) {
            // 退出保存到草稿
            UploadDraft draft = editView.buildUploadParams();
            // The draft is built on the main thread while the view still exists; only the save
            // itself is handed off to run in the background.
            UploadRepository.saveDraftInBackground(draft);
        }
    }

    /** @return 是否是已存在的本地草稿 */
    private boolean isLocalDraft() {
        // -1 is the same local-draft state that UploadDraft and WorkItem use as their default.
        return dataType == TYPE_WORKS && works != null && works.getState() == -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded unchanged to the edit view, which does its own matching on
        // requestCode.
        if (editView != null) {
            editView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both starters set the type together with its payload, so initData casts the extra that
     * matches the type.
     */
    public static void startWithLocalVideo(Activity en, LocalVideo videos) {
        Intent intent = new Intent(en, EditWorksActivity.class);
        intent.putExtra(localVideoKey, videos);
        intent.putExtra(dataTypeKey, TYPE_LOCAL_VIDEO);
        en.startActivity(intent);
    }

    public static void startWithWorks(Activity en, WorkItem works) {
        Intent intent = new Intent(en, EditWorksActivity.class);
        intent.putExtra(worksKey, works);
        intent.putExtra(dataTypeKey, TYPE_WORKS);
        en.startActivity(intent);
    }
}
