/*
 * Loads small-video data from ResourceApi and answers through callbacks. Each public load method
 * passes a fetch to AppExecutor, the fetch calls ResourceApi and takes its result as a return
 * value, and the answer is posted through AppContext.runOnMain to the matching callback. Types and
 * sub categories are loaded first; after that, each sub category pages its resources with
 * loadNextPage and restarts with loadFirstPage. The class keeps no state between calls. When a
 * type or tag request fails, the user sees a toast and the callback still receives an empty list.
 */
package com.lanrero.sdk.smallvideo.model;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallSubCatListBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.smallvideo.presenter.SmallVideoPresenter;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoRemoteModel implements SmallVideoPresenter.SmallVideoModel {

    @Override
    public void loadTypes(TypeListCallback listCallback) {
        AppExecutor.execute(() -> fetchTypes(listCallback));
    }

    /**
     * The list is parsed before the hand-off, so the main thread only receives ready beans.
     */
    private static void fetchTypes(TypeListCallback listCallback) {
        HttpResponse response = ResourceApi.getSmallVideoCats();
        if (response.isSuccess()) {
            List<SmallTypeBean> smallTypeList = JsonUtil.parseJsonList(response.getData(), SmallTypeBean.class);
            AppContext.runOnMain(() -> deliverTypes(listCallback, smallTypeList));
        } else {
            AppContext.runOnMain(() -> deliverTypesFailure(listCallback));
        }
    }

    private static void deliverTypes(TypeListCallback listCallback, List<SmallTypeBean> smallTypeList) {
        listCallback.onResult(smallTypeList);
    }

    /**
     * A failure is answered with an empty list instead of no answer, so the caller gets the same
     * shape as an empty success.
     */
    private static void deliverTypesFailure(TypeListCallback listCallback) {
        ToastUtil.showToast("获取资源失败");
        listCallback.onResult(new ArrayList<>());
    }

    @Override
    public void loadSubCats(SmallTypeBean typeBean, SubCatListCallback listCallback) {
        AppExecutor.execute(() -> fetchSubCats(typeBean, listCallback));
    }

    /**
     * Every sub category is built before answering: one tag request, then one 20-item page request
     * per tag, one after another. So 3 tags cost 4 requests and produce a single callback, and the
     * list keeps the tag order.
     */
    private static void fetchSubCats(SmallTypeBean typeBean, SubCatListCallback listCallback) {
        HttpResponse tagResponse = ResourceApi.getTags(typeBean.getId());
        if (!tagResponse.isSuccess()) {
            AppContext.runOnMain(() -> deliverSubCatsFailure(listCallback));
            return;
        }
        List<TagBean> tagBeanList = JsonUtil.parseJsonList(tagResponse.getData(), TagBean.class);
        List<SmallSubCatListBean> subCatListBeanList = new ArrayList<>();
        for (TagBean tagBean : tagBeanList) {
            ResourcePageBean resourcePageBean = ResourceApi.getCatPage(tagBean.getId(), "", 20);
            SmallSubCatListBean subCatListBean = new SmallSubCatListBean();
            subCatListBean.setTagBean(tagBean);
            subCatListBean.setResourcePageBean(resourcePageBean);
            subCatListBeanList.add(subCatListBean);
        }
        AppContext.runOnMain(() -> deliverSubCats(listCallback, subCatListBeanList));
    }

    private static void deliverSubCatsFailure(SubCatListCallback listCallback) {
        ToastUtil.showToast("获取资源失败");
        listCallback.onResult(new ArrayList<>());
    }

    private static void deliverSubCats(SubCatListCallback listCallback, List<SmallSubCatListBean> subCatListBeanList) {
        listCallback.onResult(subCatListBeanList);
    }


    @Override
    public void loadNextPage(SmallSubCatListBean subCatListBean, NextPageCallback pageCallback) {
        AppExecutor.execute(() -> fetchNextPage(subCatListBean, pageCallback));
    }

    /**
     * Continues from the cursor in the current page bean. The result is a new bean that shares the
     * same TagBean and holds only this page, so merging it with earlier items is up to the
     * receiver.
     */
    private static void fetchNextPage(SmallSubCatListBean subCatListBean, NextPageCallback pageCallback) {
        TagBean tagBean = subCatListBean.getTagBean();
        ResourcePageBean resourcePageBean = ResourceApi.getCatPage(tagBean.getId(), subCatListBean.getResourcePageBean().getNextStart(), 20);
        SmallSubCatListBean nextPageSubCat = new SmallSubCatListBean();
        nextPageSubCat.setTagBean(tagBean);
        nextPageSubCat.setResourcePageBean(resourcePageBean);
        AppContext.runOnMain(() -> deliverNextPage(pageCallback, nextPageSubCat));
    }

    private static void deliverNextPage(NextPageCallback pageCallback, SmallSubCatListBean nextPageSubCat) {
        pageCallback.onResult(nextPageSubCat);
    }

    @Override
    public void loadFirstPage(SmallSubCatListBean subCatListBean, FirstPageCallback pageCallback) {
        AppExecutor.execute(() -> fetchFirstPage(subCatListBean, pageCallback));
    }

    /**
     * Makes the same request as the per-tag page in fetchSubCats, so a reload gives a fresh first
     * page of 20 for the tag in a new bean.
     */
    private static void fetchFirstPage(SmallSubCatListBean subCatListBean, FirstPageCallback pageCallback) {
        TagBean tagBean = subCatListBean.getTagBean();
        ResourcePageBean resourcePageBean = ResourceApi.getCatPage(tagBean.getId(), "", 20);
        SmallSubCatListBean nextPageSubCat = new SmallSubCatListBean();
        nextPageSubCat.setTagBean(tagBean);
        nextPageSubCat.setResourcePageBean(resourcePageBean);
        AppContext.runOnMain(() -> deliverFirstPage(pageCallback, nextPageSubCat));
    }

    private static void deliverFirstPage(FirstPageCallback pageCallback, SmallSubCatListBean nextPageSubCat) {
        pageCallback.onResult(nextPageSubCat);
    }

    /**
     * These result types are named by SmallVideoModel, so any model implementation answers through
     * them.
     */
    public interface TypeListCallback {
        void onResult(List<SmallTypeBean> typeList);
    }

    public interface SubCatListCallback {
        void onResult(List<SmallSubCatListBean> subCatListBeanList);
    }

    public interface NextPageCallback {
        void onResult(SmallSubCatListBean catListBean);
    }

    public interface FirstPageCallback {
        void onResult(SmallSubCatListBean nextPageSubCat);
    }
}
