/*
 * Sends profile edits to the UpdateUserInfo endpoint, adding only the fields that differ from the
 * UserInfo cached in LoginManager. Text fields are compared with their current values, and images
 * are read from file paths and encoded by BitmapSaver2. A cover path of "def_avatar" asks for a
 * cover reset instead of an upload. If nothing would be sent, the callback gets a built error
 * response and no request goes out. Otherwise the server response goes to the callback, and on
 * success LoginManager posts a logout status.
 */
package com.lanrero.sdk.resource.api;

import static com.lanrero.sdk.analytics.ApiEndpoint.UpdateUserInfo;

import android.text.TextUtils;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.http.HttpRequest;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.BitmapSaver2;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;

import java.io.File;

/**
 * 更新用户信息
 */
public class UserInfoUpdater extends HttpExecutor {

    public static void updateAvatar(String path, HttpCallback callback) {
        // The path goes into the cover slot, and headPath is "". An empty path becomes
        // "def_avatar", which sends reset_cover=1. Gender -1 and the current sign make sure
        // neither of those is sent.
        updateUserInfo("", -1, "", "", "",
                TextUtils.isEmpty(path) ? "def_avatar" : path,
                LoginManager.getInstance().getUserInfo().getSign(),
                callback);
    }

    /**
     * 更新用户信息，只提交与当前信息不同的字段
     *
     * @param gender 仅 1 或 2 时提交
     */
    public static void updateUserInfo(String nickname, int gender, String birthday, String city,
                                      String headPath, String coverPath, String sign, HttpCallback callback) {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        RequestParams params = new RequestParams();
        // An empty nickname is skipped, so this method cannot clear a nickname.
        if (!TextUtils.isEmpty(nickname) && !nickname.equals(userInfo.getUserName())) {
            params.add("nickname", nickname);
        }
        // Only 1 or 2 can be sent. For example, -1 or 0 is never sent, even when it differs from
        // the stored gender.
        if (gender != userInfo.getGender() && (gender == 1 || gender == 2)) {
            params.add("gender", gender);
        }
        if (!TextUtils.isEmpty(birthday) && !birthday.equals(userInfo.getBirthday())) {
            params.add("birthday", birthday);
        }
        if (!TextUtils.isEmpty(city) && !city.equals(userInfo.getCity())) {
            params.add("city", city);
        }
        // Unlike the other text fields, sign is sent even when empty, as long as it differs from
        // the stored sign, so it can be cleared.
        if (!TextUtils.equals(sign, userInfo.getSign())) {
            params.add("sign", sign);
        }
        // The avatar is sent only if the file exists and encodes to a non-empty string.
        if (!TextUtils.isEmpty(headPath) && new File(headPath).exists()) {
            String avatar = BitmapSaver2.encodeFile(headPath);
            if (!TextUtils.isEmpty(avatar)) {
                params.add("avatar", avatar);
            }
        }

        if (TextUtils.equals(coverPath, "def_avatar")) {
            //封面重置为默认
            params.add("reset_cover", 1);
        } else if (!TextUtils.isEmpty(coverPath) && new File(coverPath).exists()) {
            String cover = BitmapSaver2.encodeFile(coverPath);
            if (!TextUtils.isEmpty(cover)) {
                params.add("cover", cover);
            }
        }
        // callback must not be null here or in the result handler, since both call it directly.
        if (params.keySet().size() == 0) {
            callback.onResult(HttpRequest.buildErrorResponse("未修改任何信息"));
            return;
        }
        execute(UpdateUserInfo, params,
                (HttpResponse response) -> onUpdateUserInfoResult(callback, response));
    }

    private static void onUpdateUserInfoResult(HttpCallback callback, HttpResponse response) {
        // The callback runs before the logout status is posted.
        callback.onResult(response);
        if (response.isSuccess()) {
            LoginManager.getInstance().postLogoutStatus();
        }
    }
}
