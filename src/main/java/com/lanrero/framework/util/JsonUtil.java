/*
 * JSON helpers built on three libraries. org.json reads single int or string fields and builds
 * BaseModel lists by calling each new instance's parseJson with the element's text. A shared Gson
 * instance parses single objects, and a fresh Gson parses arrays into typed lists, while fastjson
 * parses arrays directly. The org.json helpers return -1, "" or an empty list on failure and
 * parseObject returns null, but parseGsonList and parseFastjsonList pass parsing exceptions on to
 * the caller.
 */
package com.lanrero.framework.util;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanrero.framework.base.BaseModel;

/**
 * 从给出的JSON字符串中解析指定字段
 * 获取JSON的帮助方法
 * 返回JSON对象中对应字段的值
 */
public class JsonUtil {

    public static int getIntFromJson(String fieldName, String json) {
        // -1 comes back only when the JSON text itself fails to parse; a missing or non-numeric
        // field gets optInt's 0.
        int result = -1;
        try {
            JSONObject data = new JSONObject(json);
            result = data.optInt(fieldName);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String getStringFromJson(String fieldName, String json) {
        String result = "";
        try {
            JSONObject data = new JSONObject(json);
            // A missing field gets optString's empty string.
            result = data.optString(fieldName);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static <T extends BaseModel> List<T> parseJsonList(String jsons, Class<T> cls) {
        try {
            JSONArray jsonArray = new JSONArray(jsons);
            return parseJsonArray(jsonArray, cls);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static <T extends BaseModel> List<T> parseJsonArray(JSONArray jsonArray, Class<T> cls) {
        List<T> mList = new ArrayList<>();
        if (jsonArray != null && cls != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Needs a public no-argument constructor. Any element whose creation or
                    // parseJson throws is skipped, so the list can be shorter than the array.
                    T baseData = cls.newInstance();
                    // getString hands each element over as text, so nested objects arrive as JSON
                    // strings.
                    baseData.parseJson(jsonArray.getString(i));
                    mList.add(baseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mList;
    }

    private static Gson gson = null;

    static {
        // Runs once when the class loads, when the field is still null, so the shared instance is
        // created here.
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static <T> T parseObject(String jsonData, Class<T> type) {
        T t = null;
        try {
            // Any exception, including malformed JSON, leaves the result null.
            if (gson != null) {
                t = gson.fromJson(jsonData, type);
            }
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * JSON解析为List集合
     */
    public static <T> List<T> parseGsonList(String jsonData, Class<T> type) {
        // Uses a local Gson instance, separate from the shared one.
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        JsonParser parser = new JsonParser();
        // Malformed text or a non-array root throws here with no catch, so the exception reaches
        // the caller.
        JsonArray elements = parser.parse(jsonData).getAsJsonArray();
        for (JsonElement element : elements) {
            list.add(gson.fromJson(element, type));
        }
        return list;
    }

    /**
     * JSON解析为List集合
     */
    public static <T> List<T> parseFastjsonList(String jsonData, Class<T> type) {
        // Returns fastjson's own result, and its exceptions propagate.
        return JSON.parseArray(jsonData, type);
    }

}
