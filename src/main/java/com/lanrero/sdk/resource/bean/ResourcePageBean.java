/*
 * Holds one page of a resource listing and the cursor for the next page. parseJson reads has_next,
 * new_start and list into ResourceBean objects. parseConditionJson reads the same keys plus
 * displayTp, district, year and a condition block, for filtered listings. The condition block goes
 * through Condition.parseJson to getKeyMapsList, which uses fastjson instead of the org.json
 * helpers used elsewhere.
 */
package com.lanrero.sdk.resource.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanrero.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class ResourcePageBean extends BaseModel {
    private boolean hasNext = false;    //  是否还有下页
    /**
     * Filled from the new_start key, not next_start; it stays an empty string until a parse runs.
     */
    private String nextStart = "";      //  下页的起始位置
    private List<ResourceBean> resourceList = new ArrayList<>();

    private String displayTp = ""; //模板
    private String district = ""; //   地区
    private String year = "";  //   年
    private Condition condition = new Condition();


    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public String getNextStart() {
        return nextStart;
    }

    public void setNextStart(String nextStart) {
        this.nextStart = nextStart;
    }

    public List<ResourceBean> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<ResourceBean> resourceList) {
        this.resourceList = resourceList;
    }

    @Override
    public void parseJson(String json) {
        JSONObject data = getJsonObject(json);
        // Only a has_next value of 1 means another page exists; a missing key ends paging.
        this.hasNext = data.optInt("has_next") == 1;
        this.nextStart = data.optString("new_start");
        this.resourceList = getBaseDataList(getJsonArray(data.optString("list")), ResourceBean.class);
    }

    public void parseConditionJson(String json) {
        JSONObject data = getJsonObject(json);
        this.hasNext = data.optInt("has_next") == 1;
        this.nextStart = data.optString("new_start");

        this.displayTp = data.optString("displayTp");
        this.district = data.optString("district");
        this.year = data.optString("year");
        this.resourceList = getBaseDataList(getJsonArray(data.optString("list")), ResourceBean.class);
        // Parses into the Condition instance this page already holds, replacing its mapList each
        // time.
        this.condition.parseJson(data.optString("condition"));
    }

    public String getDisplayTp() {
        return displayTp;
    }

    public void setDisplayTp(String displayTp) {
        this.displayTp = displayTp;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * mapList stays null until parseJson runs, so callers reading it must handle null.
     */
    public static class Condition {
        List<LinkedHashMap<String, List<ConditionBean>>> mapList;

        public void parseJson(String json) {
            mapList = getKeyMapsList(json);
        }

        public List<LinkedHashMap<String, List<ConditionBean>>> getMapList() {
            return mapList;
        }

        public void setMapList(List<LinkedHashMap<String, List<ConditionBean>>> mapList) {
            this.mapList = mapList;
        }
    }

    public static class ConditionBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The anonymous TypeReference subclass keeps the full generic type, so fastjson builds
     * ConditionBean objects in each list. LinkedHashMap keeps the group keys in the order they
     * arrive.
     */
    public static List<LinkedHashMap<String, List<ConditionBean>>> getKeyMapsList(String JsonArrayStr) {
        return JSON.parseObject(JsonArrayStr, new TypeReference<List<LinkedHashMap<String, List<ConditionBean>>>>() {
        });
    }
}
