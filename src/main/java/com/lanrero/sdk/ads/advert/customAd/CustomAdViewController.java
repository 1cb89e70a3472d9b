/*
 * Presents a custom ad as a DataAdvert made of a CustomAdView, a countdown view, a close button
 * and an AdTimer. setAdData must come first, since show reports no advert without it; it
 * configures the views and listeners, and show then puts this view into the parent. The first
 * onShowed from the ad view starts the timer and reports onShow; when the timer reaches zero,
 * onComplete reports onClose and load resets the state. play and stop resume and pause the ad
 * content.
 */
package com.lanrero.sdk.ads.advert.customAd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdOpenUrl;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.DataAdvert;
import com.lanrero.sdk.ads.advert.customAd.custom_view.AdShowCountDownView;
import com.lanrero.sdk.ads.advert.customAd.custom_view.CountDownView;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;

public class CustomAdViewController extends RelativeLayout implements DataAdvert {

	private ImageView closeButton;
	private Advert.AdListener adListener;
	private AdTimer adTimer;
	private CustomAdView customAdView;
	private String tag = CustomAdViewController.class.getSimpleName();
	/**
	 * True from the first onShowed until an error, a loading event or a reset; close events reach
	 * adListener only while it is set.
	 */
	private boolean adShown;
	private AdShowCountDownView countDownView;
	private AdSlotBean adData;
	private Activity activity;
	private CustomAdCallback.EventListener callback = new CustomAdCallback.EventListener() {

		@Override
		public void onShowed() {
			// The timer start and onShow happen only on the first onShowed, so a video and an
			// image that both report shown count once.
			if (!adShown) {
				adTimer.start();
				if (adListener != null) {
					adListener.onShow();
				}
			}
			adShown = true;
		}

		@Override
		public void onError(String msg) {
			adShown = false;
			if (adListener != null) {
				adListener.onError(-1, msg);
			}
		}

		@Override
		public void onPlaying() {
			// Fired while the video loads; clearing adShown means the next onShowed after
			// buffering starts the timer and reports onShow again.
			adShown = false;
		}

		@Override
		public void onComplete() {
			if (adListener != null && adShown) {
				adListener.onClose();
			}
		}
	};

	public CustomAdViewController(Activity context) {
		super(context);
		activity = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.custom_ad_view_controller, this, true);

		countDownView = findViewById(R.id.view_count_down);

		customAdView = findViewById(R.id.view_ad);
		customAdView.setCallback(callback);
		closeButton = findViewById(R.id.ad_close);

		adTimer = new AdTimerController();
		adTimer.setListener(new AdTimer.TickListener() {
			@Override
			public void onTick(int sec) {

				// While a video shows and its length is known, the countdown displays the video's
				// remaining time. The timer only sets the update rate.
				int time = customAdView.getVideoAdRemainingTime();
				if (customAdView.isVideoVisible() && time >= 0) {
					countDownView.setTime(time);
				} else {
					countDownView.setTime(sec);
				}
			}

			@Override
			public void onFinished() {
				if (callback != null) {
					callback.onComplete();
				}
				// load resets here instead of fetching: after the close is reported it clears
				// adShown and stops the timer and the ad views.
				load();
			}
		});
	}

	@Override
	public void setAdData(AdSlotBean data) {
		if (data.getAdvertisingBean() == null) {
			return;
		}
		adData = data;
		adTimer.setAdData(data);
		// Types other than 5 and 7 show the countdown without the separate close button; types 5
		// and 7 hide the countdown and show the close button only when isClose is true.
		if (data.getAdType() != 5 && data.getAdType() != 7) {
			countDownView.setVisibility(VISIBLE);
			closeButton.setVisibility(GONE);
		} else {
			countDownView.setVisibility(GONE);
			closeButton.setVisibility(VISIBLE);
			if (data.isClose()) {
				closeButton.setVisibility(VISIBLE);
			} else {
				closeButton.setVisibility(GONE);
			}
		}

		// Each call replaces the earlier click and countdown listeners, and each of them reports
		// onClose only after the ad has shown.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null && adShown) {
					adListener.onClose();
				}
			}
		});
		countDownView.setCloseVisible(data.isClose());
		if (data.getAdvertisingBean() != null) {
			countDownView.setText(data.getAdvertisingBean().getShowText());
		}
		countDownView.setCallback(new CountDownView.CountDownCallback() {
			@Override
			public void onFinish() {
				if (adListener != null && adShown) {
					adListener.onClose();
				}
			}
		});
		// With autoPlay false the video waits for play(); the bean comes from the timer, which
		// holds the same slot data set just above.
		customAdView.setAdData(adTimer.getAdvertisingBean(), false);

		if (data.getSpeed() > 0 && adTimer.getAdvertisingBean() != null) {
			customAdView.showAdText(adTimer.getAdvertisingBean().getShowText(), data.getSpeed());
		}
		if (adTimer.getAdvertisingBean() != null) {
			// Shows the full starting time before the first tick arrives.
			countDownView.setTime(adTimer.getAdvertisingBean().getTime());
		}

		customAdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is read at click time from the captured slot, and the link opens only
				// when jumping is enabled and the URL is not empty.
				AdvertisingBean bean = data.getAdvertisingBean();
				if (bean != null && bean.isJump() && !TextUtils.isEmpty(bean.getJumpUrl())) {
					AdOpenUrl.start(activity, bean.getShowText(), bean.getJumpUrl());
				}
			}
		});
	}

	@Override
	public void show(ViewGroup parentView) {
		if (adData == null || adData.getAdvertisingBean() == null) {
			if (adListener != null) {
				adListener.onError(-1, "no advert");
			}
			return;
		}
		//清空父视图后添加自身
		parentView.removeAllViews();
		parentView.addView(this);
	}

	@Override
	public void load() {
		adShown = false;
		adTimer.stop();
		customAdView.stop();
	}

	@Override
	public void play() {
		customAdView.resume();
	}

	@Override
	public void stop() {
		customAdView.pause();
	}


	@Override
	public void setOnAdListener(Advert.AdListener listener) {
		this.adListener = listener;
	}


}
