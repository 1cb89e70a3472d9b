/*
 * Holds one task parsed from a JSON object: id, title, content, a finished flag, credit and
 * finished and total counts. Opt getters are used, so missing keys become 0 or empty strings.
 */
package com.lanrero.phone.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanrero.framework.base.BaseModel;

public class TaskInfo extends BaseModel {
    private int taskId;
    private String title;
    private String content;
    private boolean finished;
    private int credit;
    private int finishNum;
    private int allNum;

    @Override
    public void parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            taskId = object.optInt("id");
            title = object.optString("title");
            content = object.optString("content");
            // Only the value 1 marks the task finished; 0, a missing key or any other number
            // leaves it unfinished.
            finished = object.optInt("is_finish") == 1;

            credit = object.optInt("credit");
            finishNum = object.optInt("finish_num");
            allNum = object.optInt("all_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public int getCredit() {
        return credit;
    }

    public int getFinishNum() {
        return finishNum;
    }

    public int getAllNum() {
        return allNum;
    }
}
