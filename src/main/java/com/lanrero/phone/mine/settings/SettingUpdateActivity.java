/*
 * Shows the installed version name and checks for an update when the check-update text is tapped.
 * The tap does nothing when AppState.labelEnabled is true.
 */
package com.lanrero.phone.mine.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.phone.R;
import com.lanrero.phone.util.UpdateChecker;
import com.lanrero.sdk.common.AppState;

public class SettingUpdateActivity extends BaseActivity {

	private TextView versionText;
	private TextView checkUpdateText;

	public static void start(Activity context){
		Intent intent = new Intent(context, SettingUpdateActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentContentView(R.layout.activity_setting_update);
		initTopBar("当前版本");
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		versionText = findViewById(R.id.tv_current_version);
		checkUpdateText = findViewById(R.id.tv_check_update);
		// The name comes from AppUtil and is shown with a fixed prefix.
		String versionName = "版本号：" + com.lanrero.framework.util.AppUtil.getVersionName();
		versionText.setText(versionName);
	}

	private void setupListeners() {
		checkUpdateText.setOnClickListener(this::checkForUpdate);
	}

	/**
	 * Returns early when labelEnabled is set; otherwise the check is left to UpdateChecker, with
	 * false as its flag.
	 */
	private void checkForUpdate(View view) {
		if (AppState.labelEnabled){
			return;
		}
		UpdateChecker.checkUpdateWithFlag(SettingUpdateActivity.this, false);
	}

}
