package com.lanrero.sdk.resource.bean;

import com.lanrero.framework.base.BaseModel;

import java.util.List;

/**
 * The banner row of a home list: holds the banners of one page. It is built in code from a parsed
 * BannerBean list, never from JSON. bannerList stays null until it is set.
 */
public class BannerListBean extends BaseModel {
    private List<BannerBean> bannerList;

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }
}
