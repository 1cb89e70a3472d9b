/*
 * Shows one star's profile with three tabs (works, videos and a confession wall of comments), and
 * lets the user follow the star, send donuts and post to the wall. The star passed in the
 * launching intent is used at once to build the tabs. A background fetch then replaces it with
 * fresh data and binds the header on the main thread through a weak reference. The star field is
 * shared state: follow, fan and donut counts are changed locally after each successful request and
 * redrawn from it. The reply bar is visible only while the wall tab is selected.
 */
package com.lanrero.sdk.community.star;

import static com.yy.mobile.rollingtextview.strategy.Direction.SCROLL_DOWN;
import static com.yy.mobile.rollingtextview.strategy.Direction.SCROLL_UP;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.StatusBarUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.dialog.CommentEditSheet;
import com.lanrero.sdk.commonui.GenericNewsFragment;
import com.lanrero.sdk.community.star.donuts.SendDonutsDialog;
import com.lanrero.sdk.community.star.works.StarResourceFragment;
import com.lanrero.sdk.community.star.works.StarWorksFragment;
import com.lanrero.sdk.detail.fragment.SmallCommentFragment;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.widget.PageFragmentView;
import com.yy.mobile.rollingtextview.RollingTextView;
import com.yy.mobile.rollingtextview.strategy.NormalAnimationStrategy;
import com.yy.mobile.rollingtextview.strategy.SameDirectionStrategy;

import java.lang.ref.WeakReference;

/**
 * **
 *
 * 明星信息与表白墙页面
 */
public class StarInfoActivity extends BaseActivity {

    /**
     * ** 明星
     */
    private StarBean star;

    /**
     * ** 表白墙
     */
    private SmallCommentFragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentContentView(R.layout.activity_star_info);

        // initData must run before initViews and loadStarInfo, because both read star.getId() and
        // would throw on a null star; initReplyInput needs only the layout set just above.
        initData();

        // 初始化评论下的输入框
        initReplyInput();

        initViews();

        loadStarInfo(this);
    }

    /**
     * ** 返回上一页
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * ** 开放滑动
     */
    private static void enablePagerScroll(CustomScrollViewPager viewPager) {
        viewPager.setCanScroll(true);
    }

    /**
     * ** 初始化回复评论的输入框
     */
    public void initReplyInput() {
        // 回复框
        final TextView tvInput = findViewById(R.id.reply_input_tv);
        // 提交按钮
        TextView tvCommit = findViewById(R.id.commit_tv);

        // Tapping the box opens an edit sheet built around the same TextView, while the commit
        // button sends whatever text the box already holds.
        tvInput.setOnClickListener(view -> showReplyDialog(tvInput, view));
        tvCommit.setOnClickListener(view -> onCommitClick(tvInput, view));
    }

    /**
     * ** 评论窗口
     */
    private void showReplyDialog(TextView tvInput, View view) {
        CommentEditSheet dialog = new CommentEditSheet(this, tvInput);
        // 提交评论
        dialog.setOnCommitListener(comment -> sendReply(comment));
        // 显示输入框
        dialog.show();
    }

    /**
     * ** 点击提交
     */
    private void onCommitClick(TextView tvInput, View view) {
        sendReply(tvInput.getText().toString());
    }

    /**
     * ** 提交评论
     */
    private void sendReply(String comment) {
        // Blank input, whether empty or only whitespace such as "  ", is dropped silently; the
        // first check also keeps trim from being called on null.
        if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim())) {
            return;
        }

        // Without a star there is no id to post under, so nothing is sent.
        if (star == null) {
            return;
        }

        // The box is cleared before the request is made, so a failed post does not restore the
        // typed text.
        TextView tvInput = findViewById(R.id.reply_input_tv);
        tvInput.setText("");

        LoadingDialog.show(tvInput.getContext());
        // The reply handler closes the loading dialog opened just above on both the success and
        // the failure path.
        CommentApi.postStarComment(star.getId(), comment, response -> onReplySent(response));

    }

    /**
     * ** 提交评论的回调
     */
    private void onReplySent(HttpResponse response) {
        LoadingDialog.dismiss();

        // 提交失败
        if (!response.isSuccess()) {
            ToastUtil.showToast("发布失败");
            return;
        }

        // Only on success is the wall fragment's dispatchPending called; a failure stops at the
        // toast.
        commentFragment.dispatchPending();
        ToastUtil.showToast("发布成功啦！～");
    }

    /**
     * ** 初始化数据
     */
    private void initData() {
        // The StarBean placed under "key_star" by start() serves the tabs until bindStar replaces
        // it with the fetched copy.
        star = (StarBean) getIntent().getSerializableExtra("key_star");
    }

    /**
     * ** 初始化页面
     */
    private void initViews() {
        // 在顶部栏最前面插入状态栏视图
        ViewGroup topView = findViewById(R.id.top_bar);
        // Index 0 puts the status-bar view ahead of the title row inside the top bar.
        topView.addView(createStatusBarView(), 0);
        // 顶部标题
        TextView tvTitle = findViewById(R.id.top_bar_title_view);
        tvTitle.setText("明星信息");
        View viewLeft = findViewById(R.id.top_bar_left_view);
        viewLeft.setOnClickListener(v -> onBackClick(v));
        // 状态栏样式
        StatusBarUtil.setImmersiveMode(this, true);

        // 布局
        PageFragmentView pageFragmentView = findViewById(R.id.page_fragment_view);
        TabLayout tabLayout = (TabLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_tab_layout_for_star, pageFragmentView, false);
        tabLayout.setIndicatorTopOffset(DensityUtils.dip2px(this, 5.0F));
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dip2px(this, 20.0F));

        // 分页容器
        GenericNewsFragment moreFragment = pageFragmentView.getPagerFragment();
        // The configurer unlocks swiping on the pager that holds the three tabs.
        moreFragment.setConfigurer(pager -> enablePagerScroll(pager));
        moreFragment.setTabLayout(tabLayout);
        // Tabs are added in order, so the wall ends up at index 2, which is the position the page
        // listener below checks.
        moreFragment.addTab("作品集", new StarWorksFragment(star.getId()));
        moreFragment.addTab("视频集", new StarResourceFragment(star.getId()));
        commentFragment = new SmallCommentFragment();
        commentFragment.setCommentParams(star.getId(), 2);
        commentFragment.setTitle(star.getName());
        moreFragment.addTab("表白墙", commentFragment);

        moreFragment.setOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                // 表白墙
                if (position == 2) {
                    // The reply bar is shown only on the wall tab; the other tabs hide it with
                    // GONE so it takes no space.
                    findViewById(R.id.new_comment_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.new_comment_layout).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * ** 绑定明星信息
     */
    private void bindStar(StarBean star) {
        // 人气
        TextView tvRank = findViewById(R.id.star_rank_num);
        // 头像
        ImageView imageView = findViewById(R.id.star_avatar);
        // 姓名
        TextView tvName = findViewById(R.id.star_name);
        // 作品
        TextView tvWorks = findViewById(R.id.star_masterpiece);
        // 关注按钮
        TextView tvFollow = findViewById(R.id.star_follow_bt);
        // 粉丝数
        RollingTextView tvFanNum = findViewById(R.id.star_fan_num);
        // 甜甜圈
        RollingTextView tvDonutsNum = findViewById(R.id.star_donuts_num);
        // 送甜甜圈按钮
        View viewSendDonuts = findViewById(R.id.send_donuts_bt);

        // 明星信息
        this.star = star;

        // The fetched star has just replaced the one from the intent, so the later follow and
        // donut handlers work on this copy.
        tvRank.setText("人气榜NO." + star.getPm());
        ImageLoader.load(imageView, star.getAvatar());
        tvName.setText(star.getName());
        tvWorks.setText(star.getDescription());

        // refreshFollowState runs before the fan strategy is set; it may already write the fan
        // text, and the steps after it reset the strategy to scroll up and set the same text
        // again.
        refreshFollowState();
        tvFanNum.setAnimationDuration(200L);
        tvFanNum.setCharStrategy(new SameDirectionStrategy(SCROLL_UP, new NormalAnimationStrategy()));
        // The char order lets the rolling view animate each digit through 0 to 9 instead of
        // swapping it.
        tvFanNum.addCharOrder("0123456789");
        tvFanNum.setAnimationInterpolator(new AccelerateDecelerateInterpolator());
        tvFanNum.setText(formatFans(star.getFansCount()));

        tvDonutsNum.setAnimationDuration(200L);
        tvDonutsNum.setCharStrategy(new SameDirectionStrategy(SCROLL_UP, new NormalAnimationStrategy()));
        tvDonutsNum.addCharOrder("0123456789");
        tvDonutsNum.setAnimationInterpolator(new AccelerateDecelerateInterpolator());
        tvDonutsNum.setText(toDonutsText(star.getDonuts()));

        // The buttons get their listeners only here, so follow and donuts do nothing until the
        // fetched star has been bound.
        tvFollow.setOnClickListener(v -> onFollowClick(v));
        viewSendDonuts.setOnClickListener(v -> onSendDonutsClick(v));
    }

    /**
     * ** 关注明星
     */
    private void onFollowClick(View view) {
        // Without login the user is told why and a "msg_no_login_status" message is sent; no
        // request is made.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才能关注明星");
            MessageCenter.getInstance().send("msg_no_login_status");
            return;
        }

        // The same followStar call serves both follow and unfollow: the reply handler flips the
        // local flag instead of reading it from the response.
        CommunityApi.followStar(star.getId(), response -> onFollowResult(response));
    }

    /**
     * ** 关注结果
     */
    private void onFollowResult(HttpResponse response) {
        if (!response.isSuccess()) {
            ToastUtil.showToast("请求失败，code=" + response.getCode());
            return;
        }

        /**
         * ** 关注或者取消
         */
        star.setFollowed(!star.isFollowed());
        // Example: a star with 9999 fans that is not followed becomes followed with 10000 fans,
        // which refreshFollowState shows as "1万", rolling up.
        if (star.isFollowed()) {
            star.setFansCount(star.getFansCount() + 1);
        } else {
            star.setFansCount(star.getFansCount() - 1);
        }

        refreshFollowState();
    }

    /**
     * ** 送甜甜圈
     */
    private void onSendDonutsClick(View view) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才能赠送甜甜圈");
            MessageCenter.getInstance().send("msg_no_login_status");
            return;
        }

        showSendDonuts();
    }

    /**
     * ** 甜甜圈数转换
     */
    private static String toDonutsText(int donuts) {
        return String.valueOf(donuts);
    }

    /**
     * ** 刷新关注状态
     */
    private void refreshFollowState() {
        TextView tvFollow = findViewById(R.id.star_follow_bt);
        if (star.isFollowed()) {
            tvFollow.setText("已关注");
            tvFollow.setBackgroundResource(R.drawable.btn_community_star_transparent);
            tvFollow.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            tvFollow.setText("+关注");
            tvFollow.setBackgroundResource(R.drawable.btn_community_star_white);
            tvFollow.setTextColor(Color.parseColor("#FF698C"));
        }

        // 粉丝数
        RollingTextView tvFans = findViewById(R.id.star_fan_num);
        // The fan text is re-set only when its formatted form changes, so a change from 12345 to
        // 12346 (both "1万") causes no animation. The roll direction follows the new state: up
        // after following, down after unfollowing.
        if (!TextUtils.equals(formatFans(star.getFansCount()), tvFans.getText().toString())) {
            if (star.isFollowed()) {
                tvFans.setCharStrategy(new SameDirectionStrategy(SCROLL_UP, new NormalAnimationStrategy()));
            } else {
                tvFans.setCharStrategy(new SameDirectionStrategy(SCROLL_DOWN, new NormalAnimationStrategy()));
            }

            tvFans.setText(formatFans(star.getFansCount()));
        }
    }

    /**
     * ** 显示送甜甜圈界面
     */
    private void showSendDonuts() {
        SendDonutsDialog.showDialog(this);
    }

    /**
     * ** 获取明星
     */
    public StarBean getStar() {
        return star;
    }

    /**
     * ** 送甜甜圈
     */
    public void sendDonuts(int count) {
        // When the star is not yet followed, a follow request goes first and the donation is made
        // only in its success callback; a failed follow sends no donuts.
        if (!star.isFollowed()) {
            // 先关注, 再送甜甜圈
            CommunityApi.followStar(star.getId(), response -> onFollowForDonuts(count, response));
            return;
        }

        donate(count);
    }

    /**
     * ** 送甜甜圈之前的关注请求回调
     */
    private void onFollowForDonuts(int count, HttpResponse response) {
        if (!response.isSuccess()) {
            ToastUtil.showToast("请求失败，code=" + response.getCode());
            return;
        }

        // The flag is flipped and the fan count always rises by one, since this path starts only
        // from sendDonuts when the star was not followed.
        star.setFollowed(!star.isFollowed());
        star.setFansCount(star.getFansCount() + 1);
        refreshFollowState();

        donate(count);
    }

    /**
     * ** 送甜甜圈
     */
    private void donate(int count) {
        CommunityApi.sendDonuts(getStar().getId(), count, response -> onDonutsSent(count, response));
    }

    /**
     * ** 送甜甜圈的回调
     */
    private void onDonutsSent(int count, HttpResponse response) {
        if (!response.isSuccess()) {
            ToastUtil.showToast("赠送失败，code=" + response.getCode());
            return;
        }

        ToastUtil.showToast("赠送成功");
        // The local donut count grows by the sent amount only after the server reports success.
        addDonuts(count);
    }

    /**
     * ** 增加甜甜圈数
     */
    private void addDonuts(int count) {
        RollingTextView tvDonutsNum = findViewById(R.id.star_donuts_num);
        // Example: 120 donuts plus a gift of 10 shows 130, rolling up through the digits.
        star.setDonuts(star.getDonuts() + count);
        tvDonutsNum.setText(toDonutsText(star.getDonuts()));
    }

    /**
     * ** 粉丝数转换
     */
    private static String formatFans(int fans) {
        // Below ten thousand the exact count is shown. Above that, integer division in units of 万
        // drops the remainder, so 15999 becomes "1万" and 23000 becomes "2万".
        if (fans < 10000) {
            return "" + fans;
        }

        return fans / 10000 + "万";
    }

    /**
     * ** 传递参数去启动页面
     */
    public static void start(Activity context, StarBean star) {
        Intent intent = new Intent(context, StarInfoActivity.class);
        // The key must match the one initData reads back with getSerializableExtra.
        intent.putExtra("key_star", star);
        context.startActivity(intent);
    }

    /**
     * ** 获取明星信息
     */
    private static void loadStarInfo(StarInfoActivity activity) {
        // Only a weak reference crosses to the background thread, so a slow request does not keep
        // a closed activity alive.
        final WeakReference<StarInfoActivity> activityRef = new WeakReference<>(activity);
        // The id is read here on the calling thread, so the worker never touches the activity's
        // field.
        final int starId = activity.star.getId();
        AppExecutor.execute(() -> fetchStar(starId, activityRef));
    }

    /**
     * ** 在后台请求明星信息
     */
    private static void fetchStar(int starId, WeakReference<StarInfoActivity> activityRef) {
        // The request runs on the executor thread, and its result is handed to the main thread
        // because bindStar updates views.
        StarBean star = CommunityApi.getStarInfo(starId);
        AppContext.runOnMain(() -> updateStar(activityRef, star));
    }

    /**
     * ** 在主线程刷新明星信息
     */
    private static void updateStar(WeakReference<StarInfoActivity> activityRef, StarBean star) {
        final StarInfoActivity activity = activityRef.get();
        // If the activity has been collected in the meantime, the fetched star is discarded.
        if (activity == null) {
            return;
        }

        activity.bindStar(star);
    }
}
