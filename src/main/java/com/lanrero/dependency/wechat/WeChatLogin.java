/*
 * Sends a WeChat authorization request for user info, or shows a toast and stops if WeChat is not
 * installed.
 */
package com.lanrero.dependency.wechat;

import com.lanrero.dependency.SdkManager;
import com.lanrero.framework.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.Random;

public class WeChatLogin {

	public static void login() {
		if (!SdkManager.wxApi.isWXAppInstalled()) {
			ToastUtil.showToast("需要安装微信");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// Five random letters follow the prefix, for example "wx_loginqkzra".
		req.state = "wx_login" + randomState(5);
		SdkManager.wxApi.sendReq(req);
	}

	private static String randomState(int len) {
		StringBuilder builder = new StringBuilder();
		Random rand = new SecureRandom();
		for (int i = 0; i < len; i++) {
			// nextInt(26) yields 0 to 25, and adding 97 maps that onto 'a' to 'z'.
			char c = (char) (rand.nextInt(26) + 97);
			builder.append(c);
		}
		return builder.toString();
	}
}
