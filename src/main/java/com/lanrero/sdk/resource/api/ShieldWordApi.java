/*
 * Keeps a cached, comma-separated list of shield words in preferences and checks text against it.
 * It also offers async and sync forms of the user permission check. syncShieldWords refreshes the
 * cache on a background executor, while containsShieldWord reads the cache on every call. Checks
 * made before the first successful sync therefore see no words and return false.
 */
package com.lanrero.sdk.resource.api;

import android.text.TextUtils;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.sdk.analytics.ApiEndpoint;

public class ShieldWordApi extends HttpExecutor {

    private static final String SP_FILE_URL_CACHE = "shield_file";
    private static final String KEY_SHIELD_WORDS = "shield_words";

    /**
     * 从网络拉取屏蔽词数据并保存
     */
    public static void syncShieldWords() {
        AppExecutor.execute(() -> fetchShieldWords());
    }

    private static void fetchShieldWords() {
        HttpResponse response = executeSync(ApiEndpoint.GetDanmuList, null);
        // A failed fetch leaves the previously cached string in place.
        if (response.isSuccess()) {
            String json = response.getData();
            String words = JsonUtil.getStringFromJson("word", json);
            PreferenceUtil.putString2(SP_FILE_URL_CACHE, KEY_SHIELD_WORDS, words);
        }
    }

    public static String[] getShieldWords() {
        String words = PreferenceUtil.getString2(SP_FILE_URL_CACHE, KEY_SHIELD_WORDS, "");
        String[] list = null;
        if (!TextUtils.isEmpty(words)) {
            // split drops trailing empty strings, so "a,b," gives [a, b]. "a,,b" keeps an empty
            // middle entry, which containsShieldWord skips.
            list = words.split(",");
        }
        // Never returns null: an empty or missing cache gives a zero-length array.
        if (list == null) {
            list = new String[0];
        }
        return list;
    }

    /**
     * 检查输入内容是否包含屏蔽词
     */
    public static boolean containsShieldWord(String content) {
        String[] words = getShieldWords();
        if (words.length > 0) {
            for (String word : words) {
                // Plain case-sensitive substring match. Empty entries are skipped because every
                // string contains the empty string, so one empty entry would otherwise match every
                // input.
                if (!TextUtils.isEmpty(word) && content.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查用户是否有权限执行某项操作
     */
    public static void checkUserAuth(int optType, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("opt_type", optType);
        execute(ApiEndpoint.CheckUserAuth, params, callback);
    }

    /**
     * Blocks until the response is available. DanmuApi calls it from its worker thread.
     */
    public static HttpResponse checkUserAuthSync(int optType) {
        RequestParams params = new RequestParams();
        params.add("opt_type", optType);
        HttpResponse response = executeSync(ApiEndpoint.CheckUserAuth, params);
        return response;
    }
}
