/*
 * Holds a third-party ad platform entry with id, app key and ad id, read by parseJson from "id",
 * "ad_app_key" and "ad_id". AdSlotBean builds one from the first "plat_ads" element.
 */
package com.lanrero.sdk.advert;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

/**
 * 第三方平台广告，包括的信息有 id，广告appkey，广告id
 */
public class PlatAdvertBean extends BaseModel {
    private int id;
    private String adAppKey;
    private String adId;
    private boolean enabled = true;

    @Override
    public void parseJson(String jsonString) {
        JSONObject json = getJsonObject(jsonString);
        id = json.optInt("id");
        adAppKey = json.optString("ad_app_key");
        adId = json.optString("ad_id");
    }

    public int getId() {
        return id;
    }

    
    public String getAdAppKey() {
        return adAppKey;
    }

    
    public String getAdId() {
        return adId;
    }
}
