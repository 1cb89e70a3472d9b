/*
 * Base activity that tracks whether it is paused and keeps message subscriptions made through
 * showDialog until onDestroy. It also offers helpers for drawing content under a transparent
 * status bar. setTransparentContentView lets the layout extend behind the status bar, and
 * initTopBar then inserts a spacer as tall as the status bar at the top of the layout's top bar so
 * the title stays below it. initTopBar needs a layout with top_bar, top_bar_left_view and
 * top_bar_title_view.
 */
package com.lanrero.framework.base;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrero.framework.R;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.message.MessageSubscriber;

public class BaseActivity extends AppCompatActivity {

	private boolean paused = false;

	private MessageSubscriber dialogHelper = null;

	protected void showDialog(String tag, MessageCenter.MessageListener listener) {
		// The subscriber is created on first use and collects every tag, so onDestroy can drop
		// them all at once.
		if (dialogHelper == null) {
			dialogHelper = new MessageSubscriber();
		}
		dialogHelper.subscribe(tag, listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogHelper != null) {
			dialogHelper.unsubscribeAll();
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void setTransparentContentView(int layoutResId) {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		// Existing visibility flags are kept and the two layout flags are added to them.
		int option = window.getDecorView().getSystemUiVisibility() |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		window.getDecorView().setSystemUiVisibility(option);
		super.setContentView(layoutResId);
	}

	public View createStatusBarView() {
		// Reads the platform's status_bar_height dimension, so the spacer matches the device's
		// bar.
		int statusBarHeightId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = this.getResources().getDimensionPixelSize(statusBarHeightId);
		View statusBarView = new View(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusBarView.setLayoutParams(layoutParams);
		statusBarView.setBackgroundResource(android.R.color.transparent);
		return statusBarView;
	}

	protected void initTopBar(String title) {
		LinearLayout topBar = findViewById(R.id.top_bar);
		View statusBar = createStatusBarView();
		// Index 0 puts the spacer above the bar's other children.
		topBar.addView(statusBar, 0);
		View leftView = findViewById(R.id.top_bar_left_view);
		TextView titleView = findViewById(R.id.top_bar_title_view);
		titleView.setText(title);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
