/*
 * Holds an app version description parsed from JSON: title, a required flag, version number, size,
 * time, download URL and a summary split into lines.
 */
package com.lanrero.phone.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

public class VersionInfo extends BaseModel {
    private String title;
    private boolean required;
    private int version;
    private List<String> summary = new ArrayList<>();
    private long size;
    private long time;
    private String url;

    @Override
    public void parseJson(String json) {
        JSONObject object = getJsonObject(json);
        title = object.optString("title");
        // Only a required value of 1 makes the update required.
        required = object.optInt("required") == 1;
        version = object.optInt("ver");
        size = object.optLong("size");
        time = object.optLong("time");
        url = object.optString("url");
        String s = object.optString("summary");
        // The summary text is split on newlines, so "a\nb" gives two entries; a missing summary
        // gives optString's empty string and so one empty entry.
        summary.addAll(Arrays.asList(s.split("\n")));
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getSummary() {
        return summary;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
