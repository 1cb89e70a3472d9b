/*
 * Wraps one server reply: the raw JSON body and the cookie lines. Each accessor parses rawJson
 * again with org.json, expecting the fields code, data, error_msg or msg, and request_id. A parse
 * failure prints the stack trace and returns a default: false, -1 or "". getSessionInfo builds
 * uid, devid and sid from the cookie lines through the private CookieMap, and toString uses
 * isSuccess to choose between the raw JSON and a code/message summary.
 */
package com.lanrero.framework.response;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对HTTP返回的结构，进行包装
 */
public class HttpResponse {

    private List<String> cookieLines; // Cookie 行
    private String rawJson; // 服务器返回的响应内容
    private boolean fromCache;

    public HttpResponse() {
        fromCache = false;
    }

    /**
     * Copies the list into a new ArrayList, so later edits to the caller's list have no effect
     * here. The argument must be non-null.
     */
    public void setCookieLines(List<String> cookieLines) {
        this.cookieLines = new ArrayList<>();
        this.cookieLines.addAll(cookieLines);
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    /**
     * 本次请求是否成功
     */
    public boolean isSuccess() {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            // optInt returns 0 when code is missing or not numeric, so such a reply counts as a
            // failure.
            result = (jsonObject.optInt("code") == 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 请求结果状态码
     */
    public int getCode() {
        // -1 means the body could not be parsed. A parseable body with no code gives 0.
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            result = jsonObject.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 失败时返回的错误消息，错误消息包括
     * 1. 服务器返回的错误消息
     * 2. 服务器返回的request_id
     */
    public String getErrorMessage() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(rawJson);

            String requestId = jsonObject.optString("request_id");
            String errorMsg = jsonObject.optString("error_msg");
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = jsonObject.optString("msg");
            }

            // For example, request_id "r1", an empty error_msg and msg "bad" give "r1, bad". If
            // all three fields are absent, the result is ", ".
            result = requestId + ", " + errorMsg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 原始的JSON串
     */
    public String getRawJson() {
        return rawJson;
    }

    /**
     * 获取服务器返回内容中的 data 项
     */
    public String getData() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            // optString returns "" when data is absent. A nested object or array comes back as its
            // JSON text.
            result = jsonObject.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 序列化 Session 相关信息
     * 具体字段包括
     * { uid: xxx, devid: xxx, sid: xxx }
     */
    public String getSessionInfo() {
        String result = "";
        try {

            // Null cookieLines produce an empty map, so uid, devid and sid all become "".
            CookieMap cookieMap = new CookieMap(cookieLines);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", cookieMap.getValue("uid"));
            jsonObject.put("devid", cookieMap.getValue("devid"));
            jsonObject.put("sid", cookieMap.getValue("sid"));
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    @Override
    public String toString() {
        // Can parse rawJson up to three times: once in isSuccess, then in getCode and
        // getErrorMessage.
        if (isSuccess()) {
            return getRawJson();
        } else {
            return "code=" + getCode() + " msg=" + getErrorMessage();
        }
    }

    private static class CookieMap implements Cloneable {

        private HashMap<String, String> entries;
        private String serialized;

        CookieMap() {
            entries = new HashMap<>();
        }

        /**
         * All lines are joined with ";" and then split, so cookie attributes also become entries.
         * Only items with exactly two "=" parts are kept; the key is trimmed but the value is not.
         * For example, "sid=abc; Path=/; HttpOnly" gives sid→"abc" and Path→"/", and HttpOnly is
         * dropped. "t=a=b" is also dropped. A later duplicate key overwrites an earlier one.
         */
        CookieMap(List<String> cookieLines) {
            entries = new HashMap<>();
            if (cookieLines != null && cookieLines.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < cookieLines.size(); i++) {
                    String line = cookieLines.get(i);
                    sb.append(line);
                    sb.append(";");
                }
                String[] items = sb.toString().split(";");
                for (String item : items) {
                    String[] kvs = item.split("=");
                    if (kvs.length == 2) {
                        entries.put(kvs[0].trim(), kvs[1]);
                    }
                }
            }
        }

        /**
         * Returns "" for an unknown key, never null.
         */
        String getValue(String key) {
            if (entries.containsKey(key)) {
                return entries.get(key);
            } else {
                return "";
            }
        }

        /**
         * Entry order follows HashMap iteration, which is unspecified, so two equal maps may
         * produce different strings.
         */
        String serialize() {
            StringBuilder result = new StringBuilder();
            for (Map.Entry entry : entries.entrySet()) {
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                result.append(key);
                result.append("=");
                result.append(value);
                result.append(";");
            }
            return result.toString();
        }

        /**
         * Copies the entries into a new map and stores the copy's serialized string on it;
         * super.clone is not used.
         */
        @Override
        protected Object clone() {
            CookieMap result = new CookieMap();
            for (Map.Entry<String, String> entry : this.entries.entrySet()) {
                result.entries.put(entry.getKey(), entry.getValue());
            }

            result.serialized = result.serialize();
            return result;
        }
    }
}
