/*
 * Activity that adds no behaviour of its own; onCreate simply defers to WxEntryActivity.
 */
package com.lanrero.bofuns.wxapi;

import android.os.Bundle;

import com.lanrero.phone.wxapi.WxEntryActivity;

public class WXEntryActivity extends WxEntryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
