package com.lanrero.sdk.resource.bean.smallvideo;

import com.lanrero.framework.base.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A short-video category. Parsed from the category list and also from each sub-category item,
 * which carries the same keys beside its video list.
 */
public class SmallTypeBean extends BaseModel implements Serializable {
    private int id;         //  分类ID
    private String name;    //  分类名称

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("category");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Equal by id alone, like ResourceTypeBean.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SmallTypeBean) {
            return ((SmallTypeBean) obj).id == this.id;
        }
        return false;
    }
}
