/*
 * Builds the user's personal page: a login or logged-in header with avatar, cover, masked phone,
 * sign-in state and credit progress, a strip of recent play records, and a grid of entry tiles
 * that open other screens. onCreateView inflates the layout, looks up views, subscribes to
 * user-info, logout and play-record messages, and wires click handlers; those messages later
 * re-run showLoggedInState, switch to the logged-out header or reload the records. Play records
 * are read on AppExecutor and handed back to the main thread before any view is touched. Changing
 * the cover uses an ImagePicker whose results the host activity forwards through
 * handleActivityResult, and all message subscriptions are dropped in onDestroy.
 */
package com.lanrero.phone.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.media2.ImagePicker;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.message.MessageSubscriber;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.IconTextView;
import com.lanrero.phone.App;
import com.lanrero.phone.R;
import com.lanrero.phone.config.FeedbackUrls;
import com.lanrero.phone.config.UserLevelManager;
import com.lanrero.phone.dialog.LoadingDialog;
import com.lanrero.phone.login.WxLoginActivity;
import com.lanrero.phone.mine.settings.SettingActivity;
import com.lanrero.phone.mine.widget.CreditDialog;
import com.lanrero.phone.mine.widget.PlayRecordListViewH;
import com.lanrero.phone.model.LevelInfo;
import com.lanrero.phone.util.PhoneUtils;
import com.lanrero.sdk.comment.MyNewsActivity;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.download.YSMyDownloadActivity;
import com.lanrero.sdk.favor.FavorActivity;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;
import com.lanrero.sdk.record.YSPlayRecordActivity;
import com.lanrero.sdk.resource.api.UserInfoUpdater;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.user.EditUserInfoActivity;
import com.lanrero.sdk.userupload.UserWorksActivity;
import com.lanrero.sdk.userupload.data.UploadRepository;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 我的页面
 */
public class MineFragment extends Fragment {
    /**
     * Header shown when logged out; showLoggedInState hides it and onLogoutMessage shows it again.
     */
    private View logoutLayout = null;
    /**
     * Header shown when logged in; its measured size also sets the crop aspect ratio for a new
     * cover.
     */
    private View loginLayout = null;
    private View loginButton;
    private ImageView coverImage;


    private View rootView;
    private RoundedImageView headerImage;
    /**
     * Created once per onCreateView with the host activity and reused by every cover change.
     */
    private ImagePicker imagePicker;
    /**
     * Created lazily by the first subscribe call and used to drop every subscription in onDestroy.
     */
    private MessageSubscriber messageBus = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initViews fills the fields that bindClickListeners then uses,
        // such as coverImage and loginButton.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        imagePicker = new ImagePicker(getActivity());
        initViews();
        bindClickListeners();

        // With the flag set, the works and like tiles are removed from the grid. Their click
        // listeners were bound just before, so they are simply discarded with the views.
        if (AppState.labelEnabled) {
            ViewGroup gridLayout = rootView.findViewById(R.id.grid_layout);
            gridLayout.removeView(rootView.findViewById(R.id.item_mine_works));
            gridLayout.removeView(rootView.findViewById(R.id.item_mine_like));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the user name unchanged unless PhoneUtils accepts it as a phone. For an accepted
     * 11-character value such as 12345678901 the result is 123****8901: the first three and last
     * four characters are kept.
     */
    private String getMaskedPhone() {
        String phone = LoginManager.getInstance().getUserInfo().getUserName();
        if (!PhoneUtils.isValidPhone(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private void initViews() {
        logoutLayout = rootView.findViewById(R.id.logoutLinearLayout);
        loginLayout = rootView.findViewById(R.id.loginLinearLayout);
        coverImage = rootView.findViewById(R.id.user_cover);
        loginButton = rootView.findViewById(R.id.loginBtn);
        headerImage = rootView.findViewById(R.id.iv_header);
        // Default head image, so the avatar area is filled before any user data loads or when the
        // user is logged out.
        headerImage.setBackgroundResource(R.mipmap.mine_icon_head);
        // Starts the asynchronous play-record load whether or not a user is logged in.
        loadPlayRecords();

        // Only a logged-in user gets the filled header here; otherwise the header keeps the
        // layout's initial visibility until a message arrives.
        if (LoginManager.getInstance().isLoggedIn()) {
            showLoggedInState();
        }


        // Each message key maps to one handler; the listeners live in messageBus until onDestroy.
        subscribe("msg_get_user_info", this::onUserInfoUpdated);
        subscribe("msg_login_out", this::onLogoutMessage);
        subscribe("msg_report_play_record", this::onPlayRecordReport);
    }

    private void onUserInfoUpdated(String key, MessageBundle bundle) {
        showLoggedInState();
    }


    private void onLogoutMessage(String key, MessageBundle bundle) {
        loginLayout.setVisibility(View.GONE);
        logoutLayout.setVisibility(View.VISIBLE);
    }

    private void onPlayRecordReport(String key, MessageBundle bundle) {
        loadPlayRecords();
    }

    /**
     * Switches to the logged-in header and fills it from LoginManager's user info and the current
     * and next levels from UserLevelManager. It runs on creation and on every user-info message,
     * so each view is re-read and re-set each time.
     */
    private void showLoggedInState() {
        logoutLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);

        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        LevelInfo curLevel = UserLevelManager.getCurrentLevel();
        LevelInfo nextLevel = UserLevelManager.getNextLevel();

        // The cover falls back to a transparent placeholder.
        ImageLoader.load(coverImage, userInfo.getCover(), R.color.transparent);
        // An empty avatar loads the bundled head image instead of a remote one.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getUserInfo().getAvatar())) {
            ImageLoader.load(headerImage, userInfo.getAvatar());
        } else {
            ImageLoader.load(headerImage, Integer.valueOf(R.mipmap.mine_icon_head));
        }

        TextView userNameTv = rootView.findViewById(R.id.user_name);
        TextView userLevelNameTv = rootView.findViewById(R.id.user_level_name);
        View signBtLayout = rootView.findViewById(R.id.sign_bt_layout);
        TextView signInfoTv = rootView.findViewById(R.id.sign_info_tv);

        userNameTv.setText(getMaskedPhone());
        userLevelNameTv.setText(curLevel.getLevelName());
        // Made visible before the empty check so a name that was hidden earlier shows again once
        // it is filled; an empty name is hidden with INVISIBLE, which keeps its space in the
        // layout.
        userLevelNameTv.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(curLevel.getLevelName())) {
            userLevelNameTv.setVisibility(View.INVISIBLE);
        }

        if (userInfo.isSigned()) {
            signInfoTv.setText("已签到");
        } else {
            signInfoTv.setText("签到");
        }

        // The listener is replaced on every call. It only reports credit when the user has not
        // signed yet, and only a failed report gives feedback here, a toast with the server
        // message.
        signBtLayout.setOnClickListener(v -> {
            if (!LoginManager.getInstance().getUserInfo().isSigned()) {
                UserLevelManager.reportUserCreditWithCallback(6, res -> {
                    if (!res.isSuccess()) {
                        ToastUtil.showToast("签到失败, msg=" + res.getErrorMessage());
                    }
                });
            }
        });

        TextView curLevelTitleTv = rootView.findViewById(R.id.cur_level_title_tv);
        TextView curLevelScoreTv = rootView.findViewById(R.id.cur_level_score_tv);
        curLevelTitleTv.setText(curLevel.getTitle());
        curLevelScoreTv.setText(curLevel.getRequiredCredit() + "学分");

        ProgressBar progressBar = rootView.findViewById(R.id.level_score_progress);
        // The bar spans only the current level band. With a current requirement of 100, a next
        // requirement of 300 and 150 credits, max is 200 and progress is 50. ProgressBar clamps
        // progress into 0..max, so credit outside the band shows an empty or full bar.
        progressBar.setMax(nextLevel.getRequiredCredit() - curLevel.getRequiredCredit());
        progressBar.setProgress(userInfo.getCredit() - curLevel.getRequiredCredit());

        TextView progressTv = rootView.findViewById(R.id.level_score_progress_tv);
        // Shows the user's total credit, not the progress within the band.
        progressTv.setText("学习中（" + userInfo.getCredit() + "学分）");

        TextView nextLevelTitleTv = rootView.findViewById(R.id.next_level_title_tv);
        TextView nextLevelScoreTv = rootView.findViewById(R.id.next_level_score_tv);
        nextLevelTitleTv.setText(nextLevel.getTitle());
        nextLevelScoreTv.setText(nextLevel.getRequiredCredit() + "学分");
    }

    /**
     * Binds one handler per tile and header view. Tiles that need a logged-in user check it inside
     * their handler, not here.
     */
    private void bindClickListeners() {
        // 封面、头像
        coverImage.setOnClickListener(this::onCoverClick);
        rootView.findViewById(R.id.iv_header).setOnClickListener(this::onHeaderClick);

        // 登录
        loginButton.setOnClickListener(this::onLoginClick);

        // 我的学分
        rootView.findViewById(R.id.item_mine_points).setOnClickListener(this::onPointsClick);

        // 我的下载
        rootView.findViewById(R.id.item_mine_download).setOnClickListener(this::onDownloadClick);

        // 我的作品
        rootView.findViewById(R.id.item_mine_works).setOnClickListener(this::onWorksClick);

        // With the flag set, the followed tile is relabelled, but it still opens the same
        // FavorActivity screen.
        if (AppState.labelEnabled) {
            IconTextView iconTextView = rootView.findViewById(R.id.item_mine_followed);
            iconTextView.setText("我的收藏");
        }

        rootView.findViewById(R.id.item_mine_followed).setOnClickListener(this::onFollowedClick);

        // 我的点赞
        rootView.findViewById(R.id.item_mine_like).setOnClickListener(this::onLikeClick);

        // 分享
        rootView.findViewById(R.id.item_mine_share).setOnClickListener(this::onShareClick);

        // 意见反馈
        rootView.findViewById(R.id.item_mine_feedback).setOnClickListener(this::onFeedbackClick);

        // 设置
        rootView.findViewById(R.id.item_mine_setting).setOnClickListener(this::onSettingClick);

        // The level name, the progress area and the points tile all open PointsActivity.
        rootView.findViewById(R.id.user_level_name).setOnClickListener(this::onLevelClick);

        rootView.findViewById(R.id.progress_bar_container).setOnClickListener(this::onProgressClick);

        rootView.findViewById(R.id.item_mine_comment).setOnClickListener(this::onCommentClick);
    }


    private void onCoverClick(View view) {
        showCoverChooser();
    }

    private void onHeaderClick(View view) {
        EditUserInfoActivity.start(getActivity());
    }


    private void onLoginClick(View view) {
        WxLoginActivity.start(getActivity());
    }

    private void onPointsClick(View view) {
        PointsActivity.start(getActivity());
    }

    private void onDownloadClick(View view) {
        YSMyDownloadActivity.start(getActivity());
    }

    /**
     * Logged in: shows a loading dialog and asks the server for the credit needed to upload works,
     * with onCreditCheckResult as the callback. Logged out: shows a toast and posts the no-login
     * status through LoginManager.
     */
    private void onWorksClick(View view) {
        if (LoginManager.getInstance().isLoggedIn()) {
            LoadingDialog.showLoading(getContext());
            UploadRepository.fetchUploadRequire(this::onCreditCheckResult);
        } else {
            ToastUtil.showToast("请先登录");
            LoginManager.getInstance().postNoLoginStatus();
        }
    }

    /**
     * Closes the loading dialog before branching, so it goes away on success and failure alike. It
     * compares credit_require from the response with the user's credit: a requirement of 50 with
     * 30 credits shows CreditDialog, while 50 or more credits opens UserWorksActivity.
     */
    private void onCreditCheckResult(HttpResponse result) {
        LoadingDialog.closeLoading();
        if (result.isSuccess()) {
            int requireCredit = JsonUtil.getIntFromJson("credit_require", result.getData());
            int credit = LoginManager.getInstance().getUserInfo().getCredit();
            if (credit < requireCredit) {
                CreditDialog.show(getContext());
            } else {
                UserWorksActivity.start(getActivity());
            }
        } else {
            ToastUtil.showToast("检查学分失败，请重试，code=" + result.getCode());
        }
    }

    /**
     * Like the like and comment tiles, this one is gated on login and posts the no-login status
     * instead of opening a screen.
     */
    private void onFollowedClick(View view) {
        if (LoginManager.getInstance().isLoggedIn()) {
            FavorActivity.start(getActivity());
        } else {
            ToastUtil.showToast("请先登录");
            LoginManager.getInstance().postNoLoginStatus();
        }
    }

    private void onLikeClick(View view) {
        if (LoginManager.getInstance().isLoggedIn()) {
            FavorActivity.startMyFavorites(getActivity());
        } else {
            ToastUtil.showToast("请先登录");
            LoginManager.getInstance().postNoLoginStatus();
        }
    }

    private void onShareClick(View view) {
        JumpHelper.shareApp(getActivity());
    }

    private void onFeedbackClick(View view) {
        CommonH5Activity.start(getActivity(), "意见反馈", FeedbackUrls.adviceUrl);
    }

    private void onSettingClick(View view) {
        SettingActivity.start(getActivity());
    }

    private void onLevelClick(View view) {
        PointsActivity.start(getActivity());
    }

    private void onProgressClick(View view) {
        PointsActivity.start(getActivity());
    }

    private void onCommentClick(View view) {
        if (LoginManager.getInstance().isLoggedIn()) {
            MyNewsActivity.start(getActivity());
        } else {
            ToastUtil.showToast("登陆后才能查看消息");
            LoginManager.getInstance().postNoLoginStatus();
        }
    }


    /**
     * The record query runs on AppExecutor; fetchPlayRecords then hops back to the main thread
     * through App.postToMainThread, because showPlayRecords changes views.
     */
    private void loadPlayRecords() {
        AppExecutor.execute(this::fetchPlayRecords);
    }

    private void fetchPlayRecords() {
        List<ResourceBean> resourceBeans = SdkFacade.getResource().getPlayRecords().getResourceList();
        App.postToMainThread(() -> onPlayRecordsLoaded(resourceBeans));
    }

    private void onPlayRecordsLoaded(List<ResourceBean> resourceBeans) {
        showPlayRecords(resourceBeans);
    }

    /**
     * An empty list hides the whole record section. Otherwise entries are dropped from the end of
     * the given list until at most 10 remain; for example, 14 records become the first 10. The
     * list and handlers are then bound.
     */
    private void showPlayRecords(List<ResourceBean> resourceBeans) {
        if (resourceBeans.size() == 0) {
            rootView.findViewById(R.id.play_record_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.play_record_layout).setVisibility(View.VISIBLE);

            PlayRecordListViewH recordList = rootView.findViewById(R.id.play_record_list);

            while (resourceBeans.size() > 10) {
                resourceBeans.remove(resourceBeans.size() - 1);
            }
            recordList.setData(resourceBeans);
            recordList.setOnItemClickListener(this::openPlayRecord);

            rootView.findViewById(R.id.play_record_bt).setOnClickListener(this::onPlayRecordMoreClick);
        }
    }

    /**
     * Opening a record needs the network. Without it a toast is shown and no screen opens; with
     * it, the detail screen gets the record's id, episode and category.
     */
    private void openPlayRecord(ResourceBean resourceBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast("网络不可用，请稍后再试");
            return;
        }
        YSDetailActivityN.startDetailById(getActivity(), resourceBean.getId(), resourceBean.getEpisode(), resourceBean.getCategoryId());
    }

    private void onPlayRecordMoreClick(View view) {
        YSPlayRecordActivity.start(getActivity());
    }


    /**
     * Listeners are bound after show(). Each of the three buttons dismisses the sheet itself.
     */
    private void showCoverChooser() {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View sheetView = View.inflate(getContext(), R.layout.dialog_user_cover_choose, null);
        dialog.setContentView(sheetView);
        dialog.show();

        sheetView.findViewById(R.id.change_bt).setOnClickListener((View v) -> {
            onChangeCoverClick(dialog, v);
        });
        sheetView.findViewById(R.id.default_bt).setOnClickListener((View v) -> {
            onDefaultCoverClick(dialog, v);
        });
        sheetView.findViewById(R.id.cancel_bt).setOnClickListener((View v) -> {
            onCancelCoverClick(dialog, v);
        });
    }

    private void onChangeCoverClick(BottomSheetDialog dialog, View v) {
        // Uses the logged-in header's current size as the crop aspect ratio, so the picked image
        // matches the area it covers. The sheet is dismissed right after the pick starts, and
        // uploadCover runs later with the picked image's url.
        imagePicker.setAspectRatio(loginLayout.getWidth(), loginLayout.getHeight());
        imagePicker.pickImage(this::uploadCover);
        dialog.dismiss();
    }

    private void uploadCover(String url) {
        LoadingDialog.showLoading(getContext());
        // Sends the picked url through UserInfoUpdater.updateAvatar. The loading dialog opened
        // just before is closed in onUploadCoverResult.
        UserInfoUpdater.updateAvatar(url, (HttpResponse result) -> onUploadCoverResult(url, result));
    }

    private void onUploadCoverResult(String url, HttpResponse result) {
        LoadingDialog.closeLoading();
        if (result.isSuccess()) {
            // The cover shows the new image only after the server accepts it; on failure the old
            // cover stays and the response code is shown.
            ImageLoader.load(coverImage, url);
        } else {
            ToastUtil.showToast("修改封面失败,code=" + result.getCode());
        }
    }

    private void onDefaultCoverClick(BottomSheetDialog dialog, View v) {
        LoadingDialog.showLoading(getContext());
        // Sends an empty value in place of a url. If the server accepts it, onResetCoverResult
        // loads an empty source with the transparent placeholder into the cover.
        UserInfoUpdater.updateAvatar("", this::onResetCoverResult);
        dialog.dismiss();
    }

    private void onResetCoverResult(HttpResponse result) {
        LoadingDialog.closeLoading();
        if (result.isSuccess()) {
            ImageLoader.load(coverImage, "", R.color.transparent);
        } else {
            ToastUtil.showToast("修改封面失败,code=" + result.getCode());
        }
    }

    private static void onCancelCoverClick(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The host activity has to call this from its onActivityResult so that the picker sees the
     * result of the pick it started; uploadCover is reached from there.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates messageBus on first use, so every subscription shares one subscriber that onDestroy
     * can clear in one call.
     */
    private void subscribe(String key, MessageCenter.MessageListener listener) {
        if (messageBus == null) {
            messageBus = new MessageSubscriber();
        }
        messageBus.subscribe(key, listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when subscribe was never called. Otherwise every listener is removed, so no message
        // reaches this fragment's views after destruction.
        if (messageBus != null) {
            messageBus.unsubscribeAll();
        }
    }


}
