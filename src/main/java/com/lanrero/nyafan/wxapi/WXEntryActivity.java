/*
 * Empty activity that only runs the base activity's creation and adds nothing of its own.
 */
package com.lanrero.nyafan.wxapi;

import android.os.Bundle;

import com.lanrero.phone.base.PhoneBaseActivity;

public class WXEntryActivity extends PhoneBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
