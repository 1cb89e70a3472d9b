package com.lanrero.framework.request;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数，按加入顺序保存
 * toString() gives the JSON object text that is sent as the POST body and is part of the cache
 * key; toOperateString() gives "k=v&k2=v2" for the request signature.
 */
public class RequestParams extends LinkedHashMap<String, Object> {

    /**
     * Puts the value under the key and returns this, so calls can be chained. Values may be
     * strings, numbers, booleans, arrays, lists or other RequestParams.
     */
    public RequestParams add(String key, Object value) {
        put(key, value);
        return this;
    }

    /**
     * Entries in insertion order as key=value joined by '&', without encoding. Arrays, lists and
     * nested params are written as their JSON text.
     */
    public String toOperateString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey());
            builder.append('=');
            builder.append(valueText(entry.getValue()));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }

    private static String valueText(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? String.valueOf(value) : wrapped.toString();
    }
}
