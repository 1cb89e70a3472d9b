/*
 * Models one banner read from a JSON object, with an optional nested ad read from the first entry
 * of its "ads" array. parseJson fills the fields. The tp code and resourceId then decide which
 * kind of banner it is, and getBannerCover uses that kind to choose an image: the banner's own
 * covers for resource and theme banners, otherwise the ad's cover. Two banners are equal when
 * bannerId and name both match, and hashCode is built from the same two fields.
 */
package com.lanrero.sdk.resource.bean;

import android.text.TextUtils;
import android.util.Log;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerBean extends BaseModel {
    private int bannerId;
    private int categoryId;
    private int resourceId;
    private int id;
    private int themeId;
    private String name;
    /**
     * Kind code checked by the is*Banner methods: 1 with a positive resourceId is a resource
     * banner, 2 with an ad is an ad banner, and 4 is a theme banner.
     */
    private int tp;
    private String coverH;
    private String coverV;
    private String cover;
    private String introduce;
    /**
     * Stays null unless the JSON has a non-empty "ads" array.
     */
    private BannerAdBean adBean;
    // ID、开始时间、结束时间
    private long cfBeginTime;
    private long cfEndTime;
    private int cfVideoId;

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        // The opt* readers do not throw on missing keys. An absent number reads as 0 and an absent
        // string as empty text.
        bannerId = jsonObject.optInt("banner_id");
        categoryId = jsonObject.optInt("category_id");
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        tp = jsonObject.optInt("tp");
        resourceId = jsonObject.optInt("video_id");
        coverH = jsonObject.optString("h_cover");
        coverV = jsonObject.optString("v_cover");
        cover = jsonObject.optString("cover");
        introduce = jsonObject.optString("introduce");
        themeId = jsonObject.optInt("theme_id");
        // The raw values are scaled by 1000, so 5 is stored as 5000. A missing key stays 0.
        cfBeginTime = jsonObject.optLong("cfbegin_time") * 1000;
        cfEndTime = jsonObject.optLong("cfend_time") * 1000;
        cfVideoId = jsonObject.optInt("cfvideo_id");
        // For theme banners the theme id overwrites whatever "category_id" held, so getCategoryId
        // returns the theme id.
        if (tp == 4){
            categoryId = themeId;
        }
        Log.d("BannerBean", "parseJson: " + json);
        JSONArray adJson = jsonObject.optJSONArray("ads");
        // Only the first ad is used. It is passed as a string and parsed again by BannerAdBean.
        if (adJson != null && adJson.length() > 0) {
            adBean = new BannerAdBean();
            adBean.parseJson(adJson.optString(0));
        }
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getCoverH() {
        return coverH;
    }

    public void setCoverH(String coverH) {
        this.coverH = coverH;
    }

    public String getCoverV() {
        return coverV;
    }

    public void setCoverV(String coverV) {
        this.coverV = coverV;
    }

    public BannerAdBean getAdBean() {
        return adBean;
    }

    public void setAdBean(BannerAdBean adBean) {
        this.adBean = adBean;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Picks the image for this banner. For resource or theme banners it tries cover, then coverH,
     * then coverV, e.g. tp=1, resourceId=7, cover "", coverH "h.jpg" gives "h.jpg". A tp=1 banner
     * with resourceId 0 is not a resource banner and falls through to the ad branch.
     */
    public String getBannerCover() {
        if (isResourceBanner() || isThemeBanner()) {
            if (!TextUtils.isEmpty(cover)) {
                return cover;
            }
            if (!TextUtils.isEmpty(coverH)) {
                return coverH;
            }
            // Returned even when empty, since it is the last option left.
            return coverV;
        } else if (adBean != null) {
            return adBean.cover;
        } else {
            return "";
        }
    }

    public long getCfBeginTime() {
        return cfBeginTime;
    }

    public void setCfBeginTime(long cfBeginTime) {
        this.cfBeginTime = cfBeginTime;
    }

    public long getCfEndTime() {
        return cfEndTime;
    }

    public void setCfEndTime(long cfEndTime) {
        this.cfEndTime = cfEndTime;
    }

    public int getCfVideoId() {
        return cfVideoId;
    }

    public void setCfVideoId(int cfVideoId) {
        this.cfVideoId = cfVideoId;
    }

    public boolean isResourceBanner() {
        return resourceId > 0 && tp == 1;
    }

    public boolean isAdBanner() {
        // tp 2 already rules out a resource banner, so the result depends on tp being 2 and an ad
        // being present.
        return !isResourceBanner() && adBean != null && tp == 2;
    }

    public boolean isThemeBanner() {
        return tp == 4;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BannerBean) {
            BannerBean bannerBean = (BannerBean) obj;
            // TextUtils.equals treats two null names as equal, so banners with the same bannerId
            // and no name match.
            return bannerBean.bannerId == this.bannerId && TextUtils.equals(bannerBean.name, name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal banners hash alike. For example, bannerId 3
        // with a null name gives 93.
        return 31 * bannerId + (name == null ? 0 : name.hashCode());
    }

    /**
     * Ad attached to a banner. It is filled from one element of the parent's "ads" array.
     */
    public static class BannerAdBean extends BaseModel {
        private int id;
        private int tm;
        private String name;
        private String vcode;
        private String cover;
        private String video_url;
        private int isJump;
        private String jumpUrl;
        // 广告显示文字
        private String text;

        @Override
        public void parseJson(String json) {
            JSONObject jsonObject = getJsonObject(json);
            id = jsonObject.optInt("id");
            name = jsonObject.optString("name");
            tm = jsonObject.optInt("tm");
            video_url = jsonObject.optString("video_url");
            vcode = jsonObject.optString("vcode");
            cover = jsonObject.optString("cover");
            isJump = jsonObject.optInt("is_jump");
            jumpUrl = jsonObject.optString("jump_url");
            text = jsonObject.optString("text");
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getTm() {
            return tm;
        }

        public void setTm(int tm) {
            this.tm = tm;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVcode() {
            return vcode;
        }

        public void setVcode(String vcode) {
            this.vcode = vcode;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getIsJump() {
            return isJump;
        }

        /**
         * True only for exactly 1. A missing "is_jump" reads as 0 and gives false.
         */
        public boolean isJump() {
            return isJump == 1;
        }

        public void setIsJump(int isJump) {
            this.isJump = isJump;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
