/*
 * Holds two setup routines. One decides, from login state and a server store-config response,
 * whether labels are enabled and caches that choice in preferences. The other fills the shared
 * SdkConfig singleton with this app's icons, colors and share texts.
 */
package com.lanrero.phone.config;

import com.lanrero.dependency.SdkManager;
import com.lanrero.framework.AppContext;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.AppUtil;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.phone.AppKeys;
import com.lanrero.phone.R;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreConfigHelper extends HttpExecutor {
    public static void loadStoreConfig() {
        // Logged-out users always get labels disabled, and no request is made.
        if (!AppState.loggedIn) {
            AppState.labelEnabled = false;
        } else {
            // The cached value, true when nothing is cached, stays in effect if parsing the
            // response fails below.
            AppState.labelEnabled = PreferenceUtil.getBoolean2("prefer_common_name", "key_reviewed", true);
            RequestParams params = new RequestParams();
            params.add("app_key", AppKeys.getDefaultAppKey());
            params.add("platform", 2);
            params.add("channel", AppKeys.getChannel());
            params.add("sub_channel", AppKeys.getChannel());
            params.add("ver", AppUtil.getVersionCode());

            // executeSync hands back the response directly, so this call waits for the server
            // before parsing.
            HttpResponse response = executeSync(ApiEndpoint.GetStoreConfig, params);
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                // optInt yields 0 for a missing key, so a missing store_mode enables labels, while
                // store_mode 1 disables them; either result is written back to the cache.
                AppState.labelEnabled = jsonObject.optInt("store_mode") == 0;
                PreferenceUtil.putBoolean2("prefer_common_name", "key_reviewed", AppState.labelEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initShareConfig() {
        SdkConfig config = SdkConfig.getInstance();
        config.backIcon = R.mipmap.ic_top_back;
        config.topTextColor = R.color.common_top_text_color;
        config.loadingColor = R.color.common_loading_color;
        config.homeIcon = R.mipmap.ic_app_logo;
        config.recordIcon = R.mipmap.ic_main_record;
        config.selectedTabColor = R.color.tab_selected_color;
        config.channel = AppKeys.getDefaultAppKey();
        config.shareInfo = new SdkManager.ShareParams();
        // appName is set first because imageUrl and title below are built from it.
        config.shareInfo.appName = AppContext.getContext().getResources().getString(R.string.app_name);
        config.shareInfo.targetUrl = "https://admin.app.example/share/down";
        config.shareInfo.summary = "韩星粉丝集中地，追踪韩星们的最新动态";
        config.shareInfo.imageUrl = "最新韩剧等你来看！韩星粉丝集中地，追踪韩星们的最新动态!\n分享自" + config.shareInfo.appName + "\n";
        config.shareInfo.title = config.shareInfo.appName + "-最新" + config.shareInfo.channel + "你来看";
    }

}
