/*
 * Shows the logged-in user's main nickname and, only when a BBS account is bound, the BBS
 * nickname; otherwise the BBS row and its top divider are hidden.
 */
package com.lanrero.phone.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.phone.R;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;

/**
 * 昵称显示界面
 */
public class NicknameInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentContentView(R.layout.activity_nickname_info);
        initTopBar("昵称");

        TextView tvZngNickname = (TextView) findViewById(R.id.ys_nickname_tv);
        TextView tvBbsNickname = (TextView) findViewById(R.id.bbs_nickname_tv);
        // The profile is read once here, so the screen shows what LoginManager held when the
        // activity was created.
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();

        tvZngNickname.setText(userInfo.getUserName());
        if (userInfo.isBbsBound()) {
            tvBbsNickname.setText(userInfo.getBbsUserName());

        } else {
            findViewById(R.id.bbs_nickname_top_line).setVisibility(View.GONE);
            findViewById(R.id.bbs_nickname_layout).setVisibility(View.GONE);
        }
    }
}
