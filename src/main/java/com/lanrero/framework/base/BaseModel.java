/*
 * Base for models filled from JSON text. Subclasses override parseJson, and the helpers turn
 * strings into JSON objects or arrays and turn arrays into model lists or string maps.
 */
package com.lanrero.framework.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据模型基类
 *
 */

public abstract class BaseModel {

	// 解析Json字符串
	public void parseJson(String data) {
	}

	public JSONObject getJsonObject(String data) {
		try {
			if (!TextUtils.isEmpty(data)) {
				JSONObject mJSON = new JSONObject(data);
				return mJSON;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Empty input and malformed JSON both end here, so callers always get an object, never
		// null.
		JSONObject nullObj = new JSONObject();
		return nullObj;
	}

	protected JSONArray getJsonArray(String data) {
		try {
			if (!TextUtils.isEmpty(data)) {
				JSONArray mJSON = new JSONArray(data);
				return mJSON;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			JSONArray Json = new JSONArray();
			return Json;
		}
		// Unlike getJsonObject, empty input yields null here, while malformed input yields an
		// empty array.
		return null;
	}

	protected <T extends BaseModel> List<T> getBaseDataList(JSONArray jsonArray, Class<T> mclass) {

		List<T> mpicList = new ArrayList<T>();

		if (jsonArray == null)
			return mpicList;

		if (mclass == null)
			return mpicList;

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Needs a public no-argument constructor; an element that fails to build or read
				// is skipped and the loop goes on.
				T model = mclass.newInstance();
				String item = jsonArray.getString(i);
				model.parseJson(item);
				mpicList.add(model);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mpicList;
	}

	public Map<String, String> getMap(JSONObject jsonObject) {
		Map<String, String> map = new HashMap<String, String>();

		if (jsonObject == null)
			return map;
		Iterator<String> keys = jsonObject.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			// optString stores every value as text, so a nested object becomes its JSON string.
			map.put(key, jsonObject.optString(key));
		}
		return map;
	}
}
