/*
 * Keeps the server's user level list in two static views, a list sorted by id and a SparseArray
 * keyed by id, both refilled by fetchUserLevels. It answers current-level and next-level questions
 * against the logged-in user's level id. It also reports viewing minutes and credit events, and
 * after each successful report or level fetch it requests the user's info again through
 * LoginRequests. A level id saved in preferences lets hasHigherLevel tell whether the user's level
 * rose since it was saved.
 */
package com.lanrero.phone.config;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.phone.model.LevelInfo;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.login.LoginManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserLevelManager extends HttpExecutor {

    /**
     * Holds the same LevelInfo objects as levelsById, kept in ascending id order so getNextLevel
     * can step to the following entry.
     */
    private static List<LevelInfo> levels = new ArrayList<>();
    private static SparseArray<LevelInfo> levelsById = new SparseArray<>();

    public static void fetchUserLevels() {
        execute(ApiEndpoint.GetUserLevels, null, response -> onUserLevelsFetched(response));
    }

    private static void onUserLevelsFetched(HttpResponse response) {
        Log.d("UserLevelMgr", "getUserLevelList: " + response.getRawJson());
        // Both collections are emptied before the success check, so a failed response leaves no
        // levels at all.
        levels.clear();
        levelsById.clear();
        if (response.isSuccess()) {
            try {
                JSONArray array = new JSONArray(response.getData());
                for (int i = 0; i < array.length(); i++) {
                    LevelInfo info = new LevelInfo();
                    info.parseJson(array.getString(i));
                    levels.add(info);
                    levelsById.put(info.getId(), info);
                }
                Collections.sort(levels, (lhs, rhs) -> compareLevels(lhs, rhs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (LoginManager.getInstance().isLoggedIn()) {
                LoginRequests.getUserInfo(null);
            }
        }
    }

    /**
     * Compares ids directly rather than subtracting them, giving ascending order with no risk of
     * int overflow for large or negative ids.
     */
    private static int compareLevels(LevelInfo a, LevelInfo b) {
        if (a.getId() < b.getId()) {
            return -1;
        } else if (a.getId() > b.getId()) {
            return 1;
        }
        return 0;
    }

    /**
     * Never returns null: a logged-out user, or a level id missing from the fetched map, gets a
     * fresh empty LevelInfo.
     */
    public static LevelInfo getCurrentLevel() {
        if (LoginManager.getInstance().isLoggedIn()) {
            int id = LoginManager.getInstance().getUserInfo().getLevelId();
            LevelInfo levelInfo = levelsById.get(id);
            return levelInfo == null ? new LevelInfo() : levelInfo;
        } else {
            return new LevelInfo();
        }
    }

    /**
     * Depends on levels being sorted by id. With ids 1, 2 and 5 and a user at level 2, it returns
     * the level with id 5; a user at 5, at an unknown id or logged out gets an empty LevelInfo.
     */
    public static LevelInfo getNextLevel() {
        if (LoginManager.getInstance().isLoggedIn()) {
            int id = LoginManager.getInstance().getUserInfo().getLevelId();
            for (int i = 0; i < levels.size(); i++) {
                if (levels.get(i).getId() == id) {
                    if (++i < levels.size()) {
                        return levels.get(i);
                    } else {
                        return new LevelInfo();
                    }
                }
            }
        }

        return new LevelInfo();
    }

    /**
     * Returns the shared list itself, so a later fetch clears and refills what the caller holds.
     */
    public static List<LevelInfo> getLevels() {
        return levels;
    }

    public static void fetchLevelTask(final HttpCallback callback) {
        execute(ApiEndpoint.GetLevelTask, null, callback);
    }

    public static void reportViewingTime(int minute) {
        reportViewingTimeWithCallback(minute, null);
    }

    /**
     * Reports nothing for a logged-out user.
     */
    public static void reportViewingTimeWithCallback(final int minute, HttpCallback callback) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        if (minute < 1) {
            // only report viewing time of at least one minute.
            return;
        }

        RequestParams params = new RequestParams();
        params.add("minute", minute);
        // The handler logs the result and, on success, requests user info; the caller's callback
        // is also passed on to execute.
        execute(ApiEndpoint.ViewingTime, params, response -> onViewingTimeReported(minute, response), callback);
    }

    private static void onViewingTimeReported(final int minute, HttpResponse response) {
        Log.d("UserLevelMgr", "viewingTime minute=" + minute + ", result=" + response.getRawJson());
        if (response.isSuccess()) {
            LoginRequests.getUserInfo(null);
        }
    }

    public static void reportUserCredit(int type) {
        reportUserCreditWithCallback(type, null);
    }

    /**
     * Logged-out users and credit type 1 return without any request.
     */
    public static void reportUserCreditWithCallback(final int type, HttpCallback callback) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        if (type == 1) {
            return;
        }

        RequestParams params = new RequestParams();
        params.add("type", type);
        execute(ApiEndpoint.UserCredit, params, response -> onUserCreditReported(type, response), callback);
    }

    private static void onUserCreditReported(final int type, HttpResponse response) {
        Log.d("UserLevelMgr", "userCredit type=" + type + ", result=" + response.getRawJson());
        if (response.isSuccess()) {
            LoginRequests.getUserInfo(null);
        }
    }

    /**
     * Saving -1 marks the level as not yet saved, since hasHigherLevel treats any negative value
     * that way.
     */
    public static void saveUserLevelId(int levelId) {
        PreferenceUtil.putInt2("prefer_common_name", "key_user_level_id", levelId);
    }

    public static boolean hasHigherLevel() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return false;
        }

        int savedLevelId = PreferenceUtil.getInt2("prefer_common_name", "key_user_level_id", -1);
        if (savedLevelId < 0) {
            // no level id has been saved yet.
            return false;
        }
        // A saved id 2 with the user now at level id 3 gives true; an equal or lower current id
        // gives false.
        return savedLevelId < LoginManager.getInstance().getUserInfo().getLevelId();
    }

    public static void checkTodayAppLaunch() {
        String lastLaunchTime = PreferenceUtil.getString2("prefer_common_name", "key_app_launch_time", "");
        Calendar calendar = Calendar.getInstance();
        // Builds a day key as year-month-day with no zero padding; Calendar.MONTH counts from
        // zero, so one is added. The stored key defaults to empty, so the very first check always
        // counts as a new day.
        String currentTime = calendar.get(Calendar.YEAR) + "-" + (1 + calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        if (!TextUtils.equals(lastLaunchTime, currentTime)) {
            Log.d("UserLevelMgr", "checkTodayAppLaunch: today is first launch.");
            PreferenceUtil.putString2("prefer_common_name", "key_app_launch_time", currentTime);
            reportUserCredit(1);
        }
    }
}
