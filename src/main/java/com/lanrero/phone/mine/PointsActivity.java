/*
 * Shows the user's credit screen: the avatar, the current level and credit, and the credit still
 * needed for the next level. Below that are a description row for each level and then the task
 * list. The task list is fetched asynchronously and split into sign-in rows and other task rows.
 * User data comes from LoginManager and level data from UserLevelManager, both read when the views
 * are built. start opens the screen only for a logged-in user.
 */
package com.lanrero.phone.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.phone.R;
import com.lanrero.phone.config.UserLevelManager;
import com.lanrero.phone.model.LevelInfo;
import com.lanrero.phone.model.TaskInfo;
import com.lanrero.phone.widget.PhotoRoundImageView;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class PointsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_points);
        // The status bar view is inserted as the first child of the root layout so it sits at the
        // top and shows the app colour.
        View statusBarView = createStatusBarView();
        statusBarView.setBackgroundColor(getResources().getColor(R.color.app_common_color));
        LinearLayout rootView = (LinearLayout) findViewById(R.id.layout_root_view);
        rootView.addView(statusBarView, 0);
        findViewById(R.id.back_img).setOnClickListener(this::onBackClicked);
        showUserLevel();
        showLevelDescriptions();
        // Tasks are requested after the local sections are filled; onTaskListResponse builds their
        // rows when the reply arrives.
        UserLevelManager.fetchLevelTask(this::onTaskListResponse);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onTaskListResponse(HttpResponse res) {
        if (res.isSuccess()) {
            try {
                List<TaskInfo> resList = new ArrayList<>();
                // The data must be a JSON array whose elements are parsed one by one. A
                // JSONException on any element discards the whole list and only shows a toast, so
                // no partial list is drawn. An empty array still reaches showTasks, which clears
                // both containers.
                JSONArray jsonArray = new JSONArray(res.getData());
                for (int i = 0; i < jsonArray.length(); i++) {
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.parseJson(jsonArray.getString(i));
                    resList.add(taskInfo);
                }
                showTasks(resList);
            } catch (JSONException e) {
                ToastUtil.showToast("解析任务列表失败");
            }
        } else {
            ToastUtil.showToast("获取任务列表失败: code=" + res.getCode() + " msg=" + res.getErrorMessage());
        }

    }

    //显示用户level信息
    private void showUserLevel() {
        PhotoRoundImageView iconImg = (PhotoRoundImageView) findViewById(R.id.head_icon_img);
        iconImg.setShapeType(1);
        iconImg.setBorderWidth(0);

        TextView levelNameTv = (TextView) findViewById(R.id.level_name_tv);
        ImageView levelIconImg = (ImageView) findViewById(R.id.level_icon_img);
        TextView levelDescTv = (TextView) findViewById(R.id.level_desc_tv);
        TextView scoreInfoTv = (TextView) findViewById(R.id.score_info_tv);
        TextView scoreProgressInfoTv = (TextView) findViewById(R.id.score_progress_info_tv);

        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        LevelInfo levelInfo = UserLevelManager.getCurrentLevel();

        ImageLoader.load(iconImg, userInfo.getAvatar(), R.mipmap.mine_icon_head);
        levelNameTv.setText(levelInfo.getName());
        ImageLoader.load(levelIconImg, levelInfo.getIconUrl(), R.color.transparent);
        levelDescTv.setText(levelInfo.getDescription());
        scoreInfoTv.setText(String.format(Locale.CHINA, "当前学分：%d", userInfo.getCredit()));
        // The remaining amount is next-level credit minus current credit; for example, 100 and 70
        // give 还差30学分获得新称谓.
        scoreProgressInfoTv.setText(String.format(Locale.CHINA, "还差%d学分获得新称谓", (userInfo.getNextLevelCredit() - userInfo.getCredit())));

    }

    //显示任务列表
    private void showTasks(List<TaskInfo> taskList) {
        int maxSignCredit = LoginManager.getInstance().getUserInfo().getMaxSignCredit();
        TextView signIntroduce = (TextView) findViewById(R.id.sign_introduce);
        signIntroduce.setText("累计签到学分+1，上限" + maxSignCredit);

        LinearLayout signContainer = (LinearLayout) findViewById(R.id.sign_item_container);
        LinearLayout taskContainer = (LinearLayout) findViewById(R.id.task_item_container);
        // Containers are cleared first so a repeated call replaces the rows instead of appending
        // to them.
        signContainer.removeAllViews();
        taskContainer.removeAllViews();

        for (TaskInfo taskInfo : taskList) {
            // The status is empty when finished equals total and otherwise reads finished/total,
            // e.g. 1 of 3 gives 1/3; bindTaskItem treats an empty status as done.
            String status = taskInfo.getFinishNum() == taskInfo.getAllNum() ? "" : taskInfo.getFinishNum() + "/" + taskInfo.getAllNum();
            // 如果是签到任务
            if (taskInfo.getTaskId() == 6) {
                View signView = View.inflate(this, R.layout.item_level_task, null);
                bindTaskItem(signView, "今日签到", taskInfo.getCredit(), status, taskInfo.getAllNum());
                View nextSignView = View.inflate(this, R.layout.item_level_task, null);
                // Sign-in yields two rows: today's, with the task's own credit and status, and
                // tomorrow's, with one more credit capped at maxSignCredit. For example, credit 3
                // with cap 5 gives 4, and credit 5 gives 5. Its 0/1 status is hidden later by
                // bindTaskItem.
                bindTaskItem(nextSignView, "明日签到", Math.min(taskInfo.getCredit() + 1, maxSignCredit), "0/1", 1);
                signContainer.addView(signView);
                signContainer.addView(nextSignView);
            } else {
                View taskView = View.inflate(this, R.layout.item_level_task, null);
                bindTaskItem(taskView, taskInfo.getTitle(), taskInfo.getCredit(), status, taskInfo.getAllNum());
                taskContainer.addView(taskView);
            }

        }

    }

    /**
     * Chooses between the image and the text status view. Unfinished tasks show the progress text,
     * except single-step tasks, which show the unchecked image. Finished single-step tasks show
     * the checked image, and other finished tasks show total/total, e.g. allNum 3 gives 3/3.
     */
    private void bindTaskItem(View taskView, String taskName, int taskCredit, String status, int allNum) {
        TextView taskNameTv = (TextView) taskView.findViewById(R.id.task_name);
        TextView taskCreditTv = (TextView) taskView.findViewById(R.id.task_score);
        ImageView taskStatusTv = (ImageView) taskView.findViewById(R.id.task_status_img);
        TextView taskStatusTv2 = (TextView) taskView.findViewById(R.id.task_status_tv);

        taskNameTv.setText(taskName);
        taskCreditTv.setText(String.format(Locale.CHINA, "+%d学分", taskCredit));
        if (!TextUtils.isEmpty(status)) {
            taskStatusTv.setVisibility(View.GONE);
            taskStatusTv2.setVisibility(View.VISIBLE);
            taskStatusTv2.setText(status);
            // This overrides the text view set just above, so a single-step unfinished task shows
            // the unchecked image instead of 0/1.
            if (allNum == 1) {
                taskStatusTv.setVisibility(View.VISIBLE);
                taskStatusTv2.setVisibility(View.GONE);
                taskStatusTv.setBackgroundResource(R.mipmap.ic_unchecked);
            }
        } else {
            if (allNum == 1) { //需要一次完成的任务，如果完成了，就显示彩色的勾
                taskStatusTv.setVisibility(View.VISIBLE);
                taskStatusTv2.setVisibility(View.GONE);
                taskStatusTv.setBackgroundResource(R.mipmap.ic_checked);
            } else { //不一定需要一次完成的任务，如果完成了，显示已完成/已完成
                taskStatusTv.setVisibility(View.GONE);
                taskStatusTv2.setVisibility(View.VISIBLE);
                taskStatusTv2.setText(allNum + "/" + allNum);
            }
        }
        // The tomorrow row is recognised by its label, so this string must match the one passed in
        // showTasks; both status views are hidden for it, whatever was chosen above.
        if (TextUtils.equals(taskName, "明日签到")) {
            taskStatusTv.setVisibility(View.GONE);
            taskStatusTv2.setVisibility(View.GONE);
        }

    }

    //显示所有本身所有称谓的等级说明
    private void showLevelDescriptions() {

        TextView textView = (TextView) findViewById(R.id.cur_name);
        // Uses the level name stored in UserInfo, not the LevelInfo that showUserLevel displays.
        textView.setText(String.format(Locale.CHINA, "当前称谓：%s", LoginManager.getInstance().getUserInfo().getCurrLevelName()));

        LinearLayout levelContainer = (LinearLayout) findViewById(R.id.level_desc_item_container);

        // Cleared before filling, so there is one row per entry of UserLevelManager.getLevels();
        // level_1 is the placeholder image handed to ImageLoader.
        levelContainer.removeAllViews();
        for (LevelInfo level : UserLevelManager.getLevels()) {
            View levelView = View.inflate(this, R.layout.item_level_decs, null);

            TextView levelTitleTv = (TextView) levelView.findViewById(R.id.level_title);
            ImageView levelIconImg = (ImageView) levelView.findViewById(R.id.level_icon);
            TextView levelNameTv = (TextView) levelView.findViewById(R.id.level_name);
            TextView levelCreditTv = (TextView) levelView.findViewById(R.id.level_score);

            levelTitleTv.setText(level.getTitle());
            ImageLoader.load(levelIconImg, level.getIconUrl(), R.mipmap.level_1);
            levelNameTv.setText(level.getName());
            levelCreditTv.setText(String.valueOf(level.getCredit()));

            levelContainer.addView(levelView);
        }
    }

    /**
     * @param activity 调用的activity
     */
    public static void start(Activity activity) {

        // Without a login the screen is not opened, and the user only sees a toast.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("请先登陆");
            return;
        }

        Intent intent = new Intent(activity, PointsActivity.class);
        activity.startActivity(intent);
    }

}
