/*
 * Overlay that shows one tapped danmaku with like, repeat and report actions. showDanmaku fills in
 * the text and rebinds the buttons to that danmaku. Each action first requires login, then calls
 * the like API, resends the same text through the media player, or opens the report menu. Tapping
 * the overlay background hides it.
 */
package com.lanrero.sdk.player.subview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.player.danmaku.Danmaku;
import com.lanrero.sdk.player.widget.DanmakuReportMenuView;
import com.lanrero.sdk.resource.api.DanmuApi;
import com.lanrero.sdk.widget.dialog.DialogHelper;

/**
 * 弹幕操作View
 */
public class DanmakuOperationView extends FrameLayout {

    /**
     * Holds the danmaku last passed to showDanmaku, and updateLikeView reads its like state.
     */
    private Danmaku currentDanmaku;
    private CTMediaPlayView mediaPlayer;

    public DanmakuOperationView(Context context) {
        this(context, null);
    }

    public DanmakuOperationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_danmaku_operation, this);
        setOnClickListener(this::hide);
    }

    private void hide(View view) {
        setVisibility(View.GONE);
    }

    public void setCTMediaPlayView(CTMediaPlayView mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void showDanmaku(final Danmaku danmaku) {
        // A message that is empty or only whitespace is not shown, and the overlay keeps its
        // current state and visibility.
        if (TextUtils.isEmpty(danmaku.getMessage()) || TextUtils.isEmpty(danmaku.getMessage().trim())) {
            return;
        }
        setVisibility(VISIBLE);
        currentDanmaku = danmaku;
        TextView textView = findViewById(R.id.danmaku_text);
        textView.setText(danmaku.getMessage());
        updateLikeView();
        // The listeners are replaced on every call, so each button acts on the danmaku currently
        // shown and not on an earlier one.
        findViewById(R.id.danmaku_like_bt).setOnClickListener(v -> onLikeClick(danmaku, v));
        findViewById(R.id.danmaku_add_same_bt).setOnClickListener(v -> onAddSameClick(danmaku, v));
        DanmakuReportMenuView menuView = findViewById(R.id.danmaku_report_menu);
        // The report menu starts hidden each time a new danmaku is shown.
        menuView.setVisibility(GONE);
        findViewById(R.id.danmaku_report_bt).setOnClickListener(v -> showReportMenu(menuView, danmaku, v));
    }

    private void onLikeClick(Danmaku danmaku, View v) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            DialogHelper.showMessageDialog(getContext(), "登录后才可以点赞哦", "以后再说", "注册登录");
            return;
        }
        int danmuId = danmaku.getDanmuId();
        // Sends 2 to cancel an existing like and 1 to add one, matching the codes setLiked stores
        // locally.
        int like = danmaku.isLiked() ? 2 : 1;
        DanmuApi.likeDanmu(danmuId, like, result -> handleLikeResult(danmaku, result));
    }

    private void handleLikeResult(Danmaku danmaku, HttpResponse result) {
        if (result.isSuccess()) {
            setVisibility(View.GONE);
            // The local flag flips only after the server accepts the change, so the toast that
            // follows reports the new state. On failure the flag stays unchanged and the overlay
            // stays open.
            danmaku.setLiked(!danmaku.isLiked());
            if (danmaku.isLiked()) {
                ToastUtil.showToast("点赞成功");
            } else {
                ToastUtil.showToast("点赞已取消");
            }
        } else {
            ToastUtil.showToast("点赞失败，code=" + result.getCode() + ", msg=" + result.getErrorMessage());
        }
    }

    private void onAddSameClick(Danmaku danmaku, View v) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            DialogHelper.showMessageDialog(getContext(), "登录后才可以发布弹幕哦", "以后再说", "注册登录");
            return;
        }
        // Requires setCTMediaPlayView to have been called first. The overlay closes once the text
        // has been handed over.
        mediaPlayer.sendDanmakuText(danmaku.getMessage());
        setVisibility(View.GONE);
    }

    private void showReportMenu(DanmakuReportMenuView menuView, Danmaku danmaku, View v) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            DialogHelper.showMessageDialog(getContext(), "登录后才可以举报哦", "以后再说", "注册登录");
            return;
        }
        menuView.setDanmakuData(danmaku);
        menuView.setVisibility(VISIBLE);
    }

    private void updateLikeView() {
        ImageView likeIcon = findViewById(R.id.danmaku_like_iv);
        TextView likeText = findViewById(R.id.danmaku_like_tv);
        // Only the label reflects the like state.
        if (currentDanmaku.isLiked()) {
            likeText.setText("已点赞");
        } else {
            likeText.setText("点赞");
        }
    }
}
