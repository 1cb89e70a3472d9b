/*
 * Keeps the ad slots fetched from the server in static fields that the whole process shares: one
 * global list, a list per category id, a patch list and a pause list. The setters are
 * package-private, so only code in this package, such as AdRepository, fills the cache. Each
 * public getter walks one stored list and keeps entries by their numeric ad type. Before the first
 * fill every list is empty, so the getters return null or an empty list.
 */
package com.lanrero.sdk.adcache;

import android.util.SparseArray;

import com.lanrero.sdk.advert.AdSlotBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告缓存
 * 这里分类别缓存
 */
public class AdCache {
    /**
     * Replaced as a whole by setAdList, not merged. The getters iterate it without a null check,
     * so a null list must never be stored.
     */
    private static List<AdSlotBean> adList = new ArrayList<>();
    /**
     * Keyed by category id. A missing key means the category was never stored, and
     * AdRepository.fetchCategoryAds relies on that to skip repeat requests.
     */
    private static SparseArray<List<AdSlotBean>> categoryAds = new SparseArray<>();
    private static List<AdSlotBean> patchAds = new ArrayList<>();
    private static List<AdSlotBean> pauseAds = new ArrayList<>();

    static void setAdList(List<AdSlotBean> adList) {
        AdCache.adList = adList;
    }

    public static AdSlotBean getSplashAd() {
        for (AdSlotBean ad : adList) {
            if (ad.getAdType() == 1) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, so a caller can change the result without touching the
     * cache; the order follows the stored list.
     */
    public static List<AdSlotBean> getBannerAds() {
        List<AdSlotBean> result = new ArrayList<>();
        for (AdSlotBean ad : adList) {
            if (ad.getAdType() == 2) {
                result.add(ad);
            }
        }
        return result;
    }

    public static List<AdSlotBean> getInterstitialAds() {
        List<AdSlotBean> result = new ArrayList<>();
        for (AdSlotBean ad : adList) {
            if (ad.getAdType() == 3) {
                result.add(ad);
            }
        }
        return result;
    }


    static void putCategoryAds(int categoryId, List<AdSlotBean> adList) {
        AdCache.categoryAds.put(categoryId, adList);
    }


    /**
     * Returns the stored list itself, not a copy. For an id that was never put, SparseArray.get
     * gives null.
     */
    static List<AdSlotBean> getCategoryAds(int categoryId) {
        return categoryAds.get(categoryId);
    }


    /**
     * An unknown category gives an empty list rather than null. Only type 9 passes: stored types
     * [3, 9, 9] give two entries.
     */
    public static List<AdSlotBean> getCategoryFeedAds(int categoryId) {
        List<AdSlotBean> result = new ArrayList<>();
        List<AdSlotBean> adSlotBean = categoryAds.get(categoryId);
        if (adSlotBean != null) {
            for (AdSlotBean ad : adSlotBean) {
                if (ad.getAdType() == 9) {
                    result.add(ad);
                }
            }

        }
        return result;
    }

    public static List<AdSlotBean> getCategoryInterstitialAds(int categoryId) {
        List<AdSlotBean> result = new ArrayList<>();
        List<AdSlotBean> adSlotBean = categoryAds.get(categoryId);
        if (adSlotBean != null) {
            for (AdSlotBean ad : adSlotBean) {
                if (ad.getAdType() == 3) {
                    result.add(ad);
                }
            }

        }
        return result;
    }

    /**
     * Returns the first type-10 entry of the category, or null when the category is absent or has
     * none.
     */
    public static AdSlotBean getCategoryAd(int categoryId) {
        List<AdSlotBean> adSlotBean = categoryAds.get(categoryId);
        if (adSlotBean != null) {
            for (AdSlotBean ad : adSlotBean) {
                if (ad.getAdType() == 10) {
                    return ad;
                }
            }

        }
        return null;
    }


    static void setPreRollAds(List<AdSlotBean> prerollAds) {
        AdCache.patchAds = prerollAds;
    }


    public static List<AdSlotBean> getPatchAds() {
        List<AdSlotBean> result = new ArrayList<>();
        for (AdSlotBean ad : patchAds) {
            if (ad.getAdType() == 10) {
                result.add(ad);
            }
        }
        return result;
    }

    /**
     * Reuses getPatchAds, so this is the first type-10 entry in stored order, or null when there
     * is none.
     */
    public static AdSlotBean getFirstPatchAd() {
        List<AdSlotBean> adSlotBeans = getPatchAds();
        if (adSlotBeans.size() > 0) {
            return adSlotBeans.get(0);
        }
        return null;
    }

    static void setPauseAds(List<AdSlotBean> pauseAds) {
        AdCache.pauseAds = pauseAds;
    }


    public static AdSlotBean getPauseAd() {
        for (AdSlotBean ad : pauseAds) {
            if (ad.getAdType() == 11) {
                return ad;
            }
        }
        return null;
    }


}
