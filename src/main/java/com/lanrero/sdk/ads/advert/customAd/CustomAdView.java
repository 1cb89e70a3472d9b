/*
 * Shows an ad made of up to three parts, a video, an image and scrolling text, each in a child
 * view inflated from a layout, and forwards their load and playback events to one EventListener.
 * setAdData chooses between the video layout and the image-only layout and wires the child
 * listeners, while showAdText adds the text separately. pause, resume and stop pass playback
 * control to the children, and getVideoAdRemainingTime exposes the video's countdown to the owning
 * controller.
 */
package com.lanrero.sdk.ads.advert.customAd;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.advert.AdvertisingBean;
import com.lanrero.sdk.ads.advert.customAd.custom_view.AdShowImageView;
import com.lanrero.sdk.ads.advert.customAd.custom_view.AdShowTextView;
import com.lanrero.sdk.ads.advert.customAd.custom_view.AdShowVideoPlayView;
import com.lanrero.sdk.ads.advert.customAd.custom_view.ImageAdView;
import com.lanrero.sdk.ads.advert.customAd.custom_view.TextAdView;
import com.lanrero.sdk.ads.advert.customAd.custom_view.VideoAdView;

public class CustomAdView extends RelativeLayout implements CustomAdCallback {

    private AdvertisingBean advertisingBean;
    private CustomAdCallback.EventListener callback;

    private AdShowImageView imageView;
    private AdShowTextView textView;
    private AdShowVideoPlayView videoView;

    public CustomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomAdView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        initViews(context);
    }

    public CustomAdView(Context context, AttributeSet attrs, int def, int res) {
        super(context, attrs, def, res);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaches the layout's children directly to this view; the three lookups below need those
        // ids to exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.custom_ad_back_view, this, true);
        imageView = findViewById(R.id.view_ad_image);
        textView = findViewById(R.id.view_ad_text);
        videoView = findViewById(R.id.view_ad_video);

    }

    /**
     * May be set before or after setAdData, because the child listeners read this field each time
     * an event arrives.
     */
    public void setCallback(EventListener callback) {
        this.callback = callback;
    }

    /**
     * 播放视频
     *
     * @param videoUrl 广告视频的链接
     * @param autoPlay 是否自动播放
     */
    private void playVideo(String videoUrl, boolean autoPlay) {
        videoView.setPlayUrl(videoUrl, autoPlay);
        videoView.setVisibility(VISIBLE);
        // The video's onPlaying is reported as onShowed and its onLoading as onPlaying, while
        // onPaused is ignored; the controller depends on this mapping to start its timer once
        // playback begins.
        videoView.setCallback(new VideoAdView.VideoAdListener() {
            @Override
            public void onPaused() {

            }

            @Override
            public void onPlaying() {
                if (callback != null) {
                    Log.d("广告测试", "videoPlaying: 回调onShowed");
                    callback.onShowed();
                }
            }

            @Override
            public void onLoading() {
                if (callback != null) {
                    callback.onPlaying();
                }

            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }

            }

            @Override
            public void onError(String msg) {

                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * 显示广告图片
     */
    private void setAdImage(String url) {
        imageView.setImageUrl(url);
        imageView.setVisibility(VISIBLE);
        // A loaded image also reports onShowed, so a video ad with an image can fire onShowed
        // twice, and receivers must tolerate repeats.
        imageView.setAdShowImageViewListener(new ImageAdView.ImageAdListener() {
            @Override
            public void onImageLoaded() {
                if (callback != null) {
                    callback.onShowed();
                }
            }

            @Override
            public void onImageLoadFailed() {

                if (callback != null) {
                    callback.onError("加载失败");
                }
            }
        });
    }

    /**
     * 显示文字广告
     *
     * @param text  广告文字
     * @param speed 滚动速度
     */
    public void showAdText(String text, float speed) {
        textView.setAdText(text);
        textView.setRollSpeed(speed);
        textView.setVisibility(VISIBLE);
    }

    public void setAdData(AdvertisingBean ad, boolean autoPlay) {
        if (ad == null) {
            return;
        }
        /*
         * 防止重复调用
         * */
        if (this.advertisingBean == null || this.advertisingBean != ad) {
            this.advertisingBean = ad;
            /*
             * 播放广告视频
             * */
            if (!TextUtils.isEmpty(ad.getVideoUrl())) {
                playVideo(ad.getVideoUrl(), autoPlay);
                setImageIsScreen(false);
            } else {
                // Without a video URL the player is stopped and hidden, which also makes
                // isVideoVisible false for pause, resume and the remaining-time query.
                videoView.stop();
                videoView.setVisibility(GONE);
                setImageIsScreen(true);
            }
            /*
             * 显示广告图片
             * */
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                // An empty image URL leaves the image view as it was.
                setAdImage(ad.getImageUrl());
            }
        }
    }

    private void setImageIsScreen(boolean screen) {
        /*
        * 没有视频广告时图片广告铺满显示，否则按固定尺寸显示
        * */
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Full size when there is no video; beside a video the image shrinks to a 200 by 50 dp
        // strip converted to pixels.
        if (screen) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = DensityUtils.dp2px(AppContext.getContext(), 200.0F);
            params.height = DensityUtils.dp2px(AppContext.getContext(), 50.0F);
        }
        // Setting the params again makes the changed sizes apply on the next layout pass.
        imageView.setLayoutParams(params);
    }

    /**
     * Serves as the test for an active video ad. This class makes the video view VISIBLE for a
     * video ad and hides it for an ad without video.
     */
    public boolean isVideoVisible() {
        return videoView.getVisibility() == VISIBLE;
    }

    /**
     * 获取视频广告剩余时间
     *
     * @return 视频广告不可见时返回0
     */
    public int getVideoAdRemainingTime() {
        // Returns 0 for a hidden video, and the controller then shows its own tick count instead.
        if (isVideoVisible()) {
            return videoView.getVideoRemainingTime();
        }
        return 0;
    }

    public void stop() {
        // Acts on both children regardless of visibility, unlike pause and resume, and resets the
        // text scroll rather than pausing it.
        videoView.stop();
        textView.resetRoll();
    }

    public void pause() {
        // Only visible children are paused, so a hidden video or text view is never touched here.
        if (isVideoVisible()) {
            videoView.pause();
        }
        if (textView.getVisibility() == VISIBLE) {
            textView.stopRoll();
        }
    }

    public void resume() {
        // Only visible children are resumed; this is how the controller starts a video it set up
        // with autoPlay false.
        if (isVideoVisible()) {
            videoView.play();
        }
        if (textView.getVisibility() == VISIBLE) {
            textView.startRoll();
        }
    }

}
