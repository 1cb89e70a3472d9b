/*
 * Parses one ad slot from JSON into its settings plus at most one in-house ad model and one
 * third-party ad model. parseJson reads the scalar slot fields first and then "ad_list", which may
 * be an object holding "qf_ads" and "plat_ads" arrays or a bare array. Only the first element of
 * each array is parsed. The slot's close flag is pushed onto the in-house model afterwards, and
 * isNull reports when neither model was built.
 */
package com.lanrero.sdk.advert;

import java.io.Serializable;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位
 */
public class AdSlotBean extends BaseModel implements Serializable {
    public static final int AD_TYPE_OPEN_SCREEN = 1;
    public static final int AD_TYPE_MAIN_POLLING = 2;
    public static final int AD_TYPE_BANNER = 3;
    public static final int AD_TYPE_VIDEO_START = 4;
    public static final int AD_TYPE_VIDEO_LOGO = 5;
    public static final int AD_TYPE_VIDEO_END = 6;
    public static final int AD_TYPE_VIDEO_PAUSE = 7;
    public static final int AD_TYPE_VIDEO_TEXT = 8;
    public static final int AD_TYPE_POLLING = 9;
    private int id;
    private String name;//广告位名称
    private boolean isClose;
    private int position;
    private int speed;
    private long startTime;
    private long endTime;
    private int adType;// 4.视频开始前广告 5.视频logo广告 6.视频结束后广告 7.视频暂停 8.视频文字广告 9.视频轮播广告
    private AdvertisingBean advertisingBean = null; // qf的广告模型
    private PlatAdvertBean platAdvertBean = null; //第三方广告模型

    @Override
    public void parseJson(String jsonString) {
        JSONObject json = getJsonObject(jsonString);
        id = json.optInt("id");
        name = json.optString("name");
        // The slot counts as closed only when "is_close" is exactly 1; a missing key or any other
        // value reads as open.
        isClose = json.optInt("is_close") == 1;//是否关闭
        position = json.optInt("position");//广告位置
        speed = json.optInt("speed");
        // startTime and endTime come from "play_after" and "before_end"; optLong yields 0 when
        // either key is missing.
        startTime = json.optLong("play_after");
        endTime = json.optLong("before_end");
        adType = json.optInt("ad_type");

        // ad_list 可能是对象，也可能是数组
        JSONObject json_list = json.optJSONObject("ad_list");
        // optJSONObject gives null both when "ad_list" is absent and when it is an array, so this
        // branch handles the array form and the missing case, which leaves both models null.
        if (json_list == null) {
            JSONArray jsonArray = json.optJSONArray("ad_list");
            if (jsonArray != null && jsonArray.length() > 0) {
                // In the array form only element 0 is used, and it is always treated as an
                // in-house ad; platAdvertBean stays null on this path.
                JSONObject advertisingJson = jsonArray.optJSONObject(0);
                advertisingBean = new AdvertisingBean();
                advertisingBean.parseJson(advertisingJson.toString());
                advertisingBean.setClose(isClose);
            }
            // Returning here keeps the object-form code below from ever seeing a null json_list.
            return;
        }
        if (json_list.has("qf_ads")) {
            // A "qf_ads" value that exists but is not an array makes optJSONArray return null, so
            // it is skipped like an empty array.
            JSONArray jsonArray = json_list.optJSONArray("qf_ads");
            if (jsonArray != null && jsonArray.length() > 0) {
                advertisingBean = new AdvertisingBean();
                // optString(0) turns the first element back into text because parseJson takes a
                // String.
                advertisingBean.parseJson(jsonArray.optString(0));
            }
        }

        if (json_list.has("plat_ads")) {
            JSONArray jsonArray = json_list.optJSONArray("plat_ads");
            if (jsonArray != null && jsonArray.length() > 0) {
                platAdvertBean = new PlatAdvertBean();
                platAdvertBean.parseJson(jsonArray.optString(0));
            }
        }
        // The slot's close flag is copied here for the object form; the array branch copies it
        // before returning.
        if (advertisingBean != null) {
            advertisingBean.setClose(isClose);
        }
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public long getEndTime() {
        return endTime;
    }

    
    public int getPosition() {
        return position;
    }

    
    public long getStartTime() {
        return startTime;
    }

    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    
    public int getSpeed() {
        return speed;
    }

    
    public boolean isClose() {
        return isClose;
    }

    
    public int getAdType() {
        return adType;
    }

    /**
     * True when "ad_list" was missing or every array it held was empty, for example
     * {"qf_ads":[],"plat_ads":[]}.
     */
    public boolean isNull() {
       return advertisingBean == null && platAdvertBean == null;
    }

    public AdvertisingBean getAdvertisingBean(){
        return advertisingBean;
    }

    /**
     * Returns the third-party model; it is null unless "ad_list" was an object with a non-empty
     * "plat_ads" array.
     */
    public PlatAdvertBean getAdBean() {
        return platAdvertBean;
    }

}
