/*
 * Mediates between a data repository and a HomeCallback: each public load method asks the
 * repository for one kind of data and forwards the result to the matching callback method. The
 * repository is always a new HomeModel made in the constructor. The two per-type requests capture
 * the requested ResourceTypeBean in their lambda and pass it back with the result, so the receiver
 * can match each reply to its type.
 */
package com.lanrero.sdk.home.presenter;

import com.lanrero.sdk.home.loader.HomeModel;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ClassifyBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagListBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;

import java.util.List;

public class HomeListPresenter {

    private HomeCallback callback;
    private HomeRepository repository;

    /**
     * The callback has to be non-null, since every dispatch calls it without a check.
     */
    public HomeListPresenter(HomeCallback callback) {
        this.callback = callback;
        this.repository = new HomeModel();
    }

    /**
     * Loading starts with the type list only; home data and per-type requests are made separately
     * by the caller.
     */
    public void load() {
        loadTypes();
   }

    private void loadTypes() {
        repository.requestTypes(this::dispatchTypes);
    }

    private void dispatchTypes(List<ResourceTypeBean> types) {
        callback.onTypes(types);
    }

    public void loadHomeData() {
        repository.requestHomeData(this::dispatchHomeData);
    }

    private void dispatchHomeData(BannerListBean banner, TagListBean tagBeanList, List<ClassifyBean> list) {
        callback.onHomeData(banner, tagBeanList, list);
    }

    public void loadTypeClassify(ResourceTypeBean bean) {
        // The lambda keeps bean so the reply is reported with the type it was requested for, not
        // whatever type is current when it arrives.
        repository.requestTypeClassify(bean, (banner, tagBeanList, list) ->
            dispatchTypeClassify(bean, banner, tagBeanList, list));
    }

    private void dispatchTypeClassify(ResourceTypeBean bean, BannerListBean banner, TagListBean tagBeanList, List<ClassifyBean> list) {
        callback.onTypeClassify(bean, banner, tagBeanList, list);
    }

    public void loadTypeModules(ResourceTypeBean bean) {
        repository.requestTypeModules(bean, list -> {
            dispatchTypeModules(bean, list);
        });
    }

    private void dispatchTypeModules(ResourceTypeBean bean, List<VideoModuleBean> list) {
        callback.onTypeModules(bean, list);
    }

    /**
     * The calls the presenter makes on its data source; each answers through a HomeModel callback
     * type.
     */
    public interface HomeRepository {

        void requestTypes(HomeModel.TypeListCallback callback);

        void requestHomeData(HomeModel.HomeCallback callback);

        void requestTypeClassify(ResourceTypeBean bean, HomeModel.ClassifyCallback callback);

        void requestTypeModules(ResourceTypeBean bean, HomeModel.VideoModuleCallback callback);
    }

    /**
     * Receives every result; the per-type methods get back the bean that was passed to the load
     * call.
     */
    public interface HomeCallback {
        void onTypes(List<ResourceTypeBean> types);

        void onHomeData(BannerListBean banner, TagListBean tagBeanList, List<ClassifyBean> list);

        void onTypeClassify(ResourceTypeBean bean, BannerListBean banner, TagListBean tagBeanList, List<ClassifyBean> list);

        void onTypeModules(ResourceTypeBean bean, List<VideoModuleBean> modules);
    }

}
