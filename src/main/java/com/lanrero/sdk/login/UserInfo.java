/*
 * Profile model built from a JSON object by parseJson, which copies flat fields, a list of donut
 * tasks and an optional nested forum account into private fields that the getters expose. Every
 * opt call falls back to an empty string or 0 for a missing key, so absent fields don't stop
 * parsing. Each parse overwrites every field, so one instance can be refilled from a newer
 * response.
 */
package com.lanrero.sdk.login;

import android.text.TextUtils;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户信息数据
 */
public class UserInfo extends BaseModel {

    private String appUid;
    private String devId;
    private int userType;
    private String mobile;
    private String email;
    private String userName;
    private String avatar;
    private String cover;
    private int gender;
    private String city;
    private String birthday;
    private String sign;

    private BbsAccount bbsAccount;
    private int credit;

    private int levelId;
    private String currLevelName;
    private String nextLevelName;
    private int nextLevelCredit;
    private int currLevelCredit;

    private boolean signed;
    private int maxSignCredit;
    private int donuts;
    /**
     * Starts empty so getDonutsTasks gives a list before any parse; parseJson replaces it.
     */
    private List<DonutsTask> donutsTasks = new ArrayList<>();

    @Override
    public void parseJson(String jsonString) {
        JSONObject jsonObject = getJsonObject(jsonString);
        appUid = jsonObject.optString("app_uid");
        devId = jsonObject.optString("devid");
        userType = jsonObject.optInt("user_type");
        mobile = jsonObject.optString("mobile");
        email = jsonObject.optString("email");
        userName = jsonObject.optString("user_name");
        avatar = jsonObject.optString("avatar");
        cover = jsonObject.optString("cover");
        gender = jsonObject.optInt("gender");
        city = jsonObject.optString("city");
        birthday = jsonObject.optString("birthday");
        sign = jsonObject.optString("sign");
        credit = jsonObject.optInt("credit");
        levelId = jsonObject.optInt("level_id");
        currLevelName = jsonObject.optString("curr_level_name");
        nextLevelName = jsonObject.optString("next_level_name");
        nextLevelCredit = jsonObject.optInt("next_level_credit");
        currLevelCredit = jsonObject.optInt("curr_level_credit");
        // The key is spelled is_singed in the JSON; only the value 1 means signed, so 0, 2 or a
        // missing key all give false.
        signed = jsonObject.optInt("is_singed") == 1;
        maxSignCredit = jsonObject.optInt("max_sign_credit");
        donuts = jsonObject.optInt("donuts");
        // The list comes from JsonUtil.parseJsonList applied to the text of donuts_task_info and
        // replaces the previous one; the cast is unchecked, so the element type rests on that call
        // building DonutsTask objects.
        donutsTasks = (List<DonutsTask>) JsonUtil.parseJsonList(jsonObject.optString("donuts_task_info"), DonutsTask.class);

        // Reset first so a profile without a bbs object doesn't keep the account from an earlier
        // parse on this instance.
        bbsAccount = null; // 注意重置
        // optJSONObject gives null when bbs is missing or not an object, and then the account
        // stays null.
        JSONObject jsonObject1 = jsonObject.optJSONObject("bbs");
        if (jsonObject1 != null) {
            bbsAccount = new BbsAccount();
            bbsAccount.userName = jsonObject1.optString("user_name");
            bbsAccount.password = jsonObject1.optString("password");
            bbsAccount.email = jsonObject1.optString("email");
            bbsAccount.bbsUid = jsonObject1.optInt("bbs_uid");
        }
    }

    /**
     * 甜甜圈任务
     */
    public static class DonutsTask extends BaseModel {

        /**
         * Filled from user_id, task_id, donuts and count of one task entry; only taskId and
         * taskCount have getters.
         */
        private int taskUserId;
        private int taskId;
        private int taskDonuts;
        private int taskCount;

        @Override
        public void parseJson(String jsonString) {
            JSONObject jsonObject = getJsonObject(jsonString);
            taskUserId = jsonObject.optInt("user_id");
            taskId = jsonObject.optInt("task_id");
            taskDonuts = jsonObject.optInt("donuts");
            taskCount = jsonObject.optInt("count");
        }

        public int getTaskId() {
            return taskId;
        }

        public int getCount() {
            return taskCount;
        }
    }

    /**
     * The app_uid of the parsed profile; null until a profile has been parsed.
     */
    public String getUserId() {
        return appUid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
    public String getCover() {
        return cover;
    }

    public int getGender() {
        return gender;
    }

    /**
     * gender 1 reads as male and 2 as female; any other value, including 0 from a missing key, is
     * neither.
     */
    public boolean isMale() {
        return gender == 1;
    }

    public boolean isFemale() {
        return gender == 2;
    }

    public String getCity() {
        return city;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Bound only when an account was parsed and its user name, password and email are all
     * non-empty; bbsUid isn't checked.
     */
    public boolean isBbsBound() {
        return (bbsAccount != null && bbsAccount.isComplete());
    }

    /**
     * Empty string when no bbs account was parsed; otherwise the parsed name, which may itself be
     * empty.
     */
    public String getBbsUserName() {
        if (bbsAccount == null) {
            return "";
        } else {
            return bbsAccount.userName;
        }
    }

    public int getCredit() {
        return credit;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getCurrLevelName() {
        return currLevelName;
    }

    public int getMaxSignCredit() {
        return maxSignCredit;
    }

    public int getNextLevelCredit() {
        return nextLevelCredit;
    }

    public int getDonuts() {
        return donuts;
    }

    /**
     * Returns the stored list itself, so callers see and can change the same list this object
     * holds.
     */
    public List<DonutsTask> getDonutsTasks() {
        return donutsTasks;
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * 论坛用户账号信息
     */
    private static class BbsAccount {
        private String userName;
        private String password;
        private String email;
        private int bbsUid;

        /**
         * Same all-three-non-empty rule as isLoggedIn, applied to the forum credentials.
         */
        private boolean isComplete() {
            return !(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(email));
        }
    }
}
