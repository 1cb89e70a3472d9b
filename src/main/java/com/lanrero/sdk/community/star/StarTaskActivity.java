/*
 * Lists the daily support tasks and lets the user sign in for donuts. Two sources meet here: the
 * logged-in user's info gives the donut total and the per-task progress kept in the tasks map,
 * while a background request gives the task list, which is drawn on the main thread. Each row
 * reads its progress from the map, so loadTasks fills it before the list is requested. Both steps
 * are redone after a sign-in and when the user-info message arrives. start() opens the screen only
 * for a logged-in user.
 */
package com.lanrero.sdk.community.star;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;
import com.lanrero.sdk.resource.bean.community.DonutsTaskBean;
import com.lanrero.sdk.resource.api.CommunityApi;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * **
 * 甜甜圈任务
 */
public class StarTaskActivity extends BaseActivity {

    /**
     * ** 任务
     */
    private SparseArray<UserInfo.DonutsTask> tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentContentView(R.layout.activity_star_task);

        initTopBar("日常应援任务");

        loadTasks();
        loadTaskList(this);

        // 监听用户信息更新
        showDialog("msg_get_user_info", (s, bundle) -> onUserInfoMessage(s, bundle));
    }

    /**
     * ** 用户信息更新后刷新任务
     */
    private void onUserInfoMessage(String msg, MessageBundle bundle) {
        loadTasks();
        loadTaskList(this);
    }

    /**
     * ** 初始化数据
     */
    private void loadTasks() {
        UserInfo info = LoginManager.getInstance().getUserInfo();

        // 甜甜圈数
        TextView tvDonuts = findViewById(R.id.donuts_num_tv);
        tvDonuts.setText(String.valueOf(info.getDonuts()));

        // 任务列表
        List<UserInfo.DonutsTask> list = info.getDonutsTasks();

        // The map is rebuilt from scratch on each call and keyed by task id; if two entries share
        // an id, the later one wins.
        tasks = new SparseArray<>();
        for (UserInfo.DonutsTask task : list) {
            tasks.put(task.getTaskId(), task);
        }
    }

    /**
     * ** 显示各种任务
     */
    private void showTasks(List<DonutsTaskBean> taskList) {
        // 容器
        LinearLayout container = findViewById(R.id.task_list_container);
        // Old rows are removed first, because the list is redrawn on every reload.
        container.removeAllViews();

        // 增加视图
        for (int i = 0; i < taskList.size(); i++) {
            DonutsTaskBean task = taskList.get(i);
            View view = createTaskView(task, container);

            container.addView(view);
        }
    }

    /**
     * ** 创建视图
     */
    private View createTaskView(DonutsTaskBean task, ViewGroup container) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_donuts_task, container, false);
        bindTaskView(view, task);

        return view;
    }

    /**
     * ** 绑定数据
     */
    private void bindTaskView(View view, DonutsTaskBean task) {
        TextView tvTask = view.findViewById(R.id.task_info);
        TextView tvAction = view.findViewById(R.id.task_bt);

        // 描述信息
        Html.ImageGetter getter = t -> loadEmoji(t);
        // The drawable resource id is written as the img src so the image getter can parse it
        // back; each occurrence of 甜甜圈 in the title becomes this icon.
        String emoji = "<img src=\"" + R.mipmap.icon_donuts + "\">";
        String content = task.getTitle().replaceAll("甜甜圈", emoji);
        tvTask.setText(Html.fromHtml(content, getter, null));

        int taskId = task.getId();
        int taskLimit = task.getTimes();

        // 进度
        UserInfo.DonutsTask taskProgress = tasks.get(taskId);
        // A task missing from the user's progress counts as 0 done.
        int progress = taskProgress != null ? taskProgress.getCount() : 0;

        // 状态
        if (progress == taskLimit && taskId == 1) {
            tvAction.setText("已完成");
            tvAction.setOnClickListener(v -> onTaskLimitClick(v));
        } else if (taskId == 1) {
            tvAction.setText("签到");
            tvAction.setOnClickListener(v -> onSignInClick(v));
        } else {
            tvAction.setVisibility(View.GONE);
        }
    }

    /**
     * ** 图片
     */
    private Drawable loadEmoji(String emoji) {
        // The src is the resource id written in bindTaskView, so parseInt succeeds for those tags.
        int resId = Integer.parseInt(emoji);
        Drawable drawable = getResources().getDrawable(resId);

        int padding = DensityUtils.dip2px(this, 3.0F);
        // The bounds add 3dp to both width and height, which enlarges the icon drawn inline in the
        // text.
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth() + padding,
                drawable.getIntrinsicHeight() + padding);

        return drawable;
    }

    /**
     * ** 达到上限
     */
    private static void onTaskLimitClick(View view) {
        ToastUtil.showToast("今日任务次数已达上限");
    }

    /**
     * ** 签到
     */
    private void onSignInClick(View view) {
        CommunityApi.handleDonutsTask(response -> onSignInResult(response));
    }

    /**
     * ** 签到的结果
     */
    private void onSignInResult(HttpResponse response) {
        if (!response.isSuccess()) {
            ToastUtil.showToast("签到失败，code=" + response.getCode());
            return;
        }

        // After a successful sign-in, both the user-info progress and the task list are reloaded
        // so the button can switch to "已完成".
        loadTasks();
        loadTaskList(this);
    }

    /**
     * ** 加载任务列表
     */
    private static void loadTaskList(StarTaskActivity activity) {
        // Only a weak reference reaches the background thread, so the activity can be collected
        // while the request is pending.
        final WeakReference<StarTaskActivity> activityRef = new WeakReference<>(activity);
        AppExecutor.execute(() -> fetchTasks(activityRef));
    }

    /**
     * ** 在后台请求任务列表
     */
    private static void fetchTasks(WeakReference<StarTaskActivity> activityRef) {
        List<DonutsTaskBean> taskList = CommunityApi.getDonutsTasks();
        AppContext.runOnMain(() -> updateTasks(activityRef, taskList));
    }

    /**
     * ** 在主线程显示任务列表
     */
    private static void updateTasks(WeakReference<StarTaskActivity> activityRef, List<DonutsTaskBean> taskList) {
        final StarTaskActivity activity = activityRef.get();
        // A collected activity drops the fetched list.
        if (activity == null) {
            return;
        }

        activity.showTasks(taskList);
    }

    /**
     * ** 启动
     */
    public static void start(Activity activity) {
        // Without login the screen is not opened, and a "msg_no_login_status" message is sent
        // instead.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才能做任务");
            MessageCenter.getInstance().send("msg_no_login_status");
            return;
        }

        Intent intent = new Intent(activity, StarTaskActivity.class);
        activity.startActivity(intent);
    }
}
