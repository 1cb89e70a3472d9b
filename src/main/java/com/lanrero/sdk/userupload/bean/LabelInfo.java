/*
 * Holds one label parsed from a JSON object.
 */
package com.lanrero.sdk.userupload.bean;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

public class LabelInfo extends BaseModel {

    // id nickname name tp video_id star_id

    private int id;
    private String nickname;
    private String name;
    private int tp;
    private int videoId;
    private int starId;

    @Override
    public void parseJson(String json) {
        JSONObject jo = getJsonObject(json);

        // Keys missing from the object come out as 0 or an empty string; only the name is exposed.
        id = jo.optInt("id");
        name = jo.optString("name");
        tp = jo.optInt("tp");
        videoId = jo.optInt("video_id");
        starId = jo.optInt("star_id");
        nickname = jo.optString("nickname");
    }

    public String getName() {
        return name;
    }
}
