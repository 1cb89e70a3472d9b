/*
 * Connects a SmallVideoView to a SmallVideoModel. Each public call forwards to the model, and when
 * the model's callback fires, the result goes to the matching view method. The model is always a
 * SmallVideoRemoteModel created in the constructor, so view methods run where that model posts its
 * results, on the main thread.
 */
package com.lanrero.sdk.smallvideo.presenter;

import com.lanrero.sdk.resource.bean.smallvideo.SmallSubCatListBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.smallvideo.model.SmallVideoRemoteModel;

import java.util.List;

public class SmallVideoPresenter {
    private SmallVideoView view;
    private SmallVideoModel model;

    public SmallVideoPresenter(SmallVideoView view) {
        this.view = view;
        this.model = new SmallVideoRemoteModel();
    }

    public void loadTypes() {
        model.loadTypes(typeBeanList -> SmallVideoPresenter.this.onTypesLoaded(typeBeanList));
    }

    private void onTypesLoaded(List<SmallTypeBean> typeBeanList) {
        view.onTypesLoaded(typeBeanList);
    }

    public void loadSubCats(SmallTypeBean typeBean) {
        // The type is captured in the callback instead of being sent to the model. This lets the
        // view tell which type the sub categories belong to even when requests overlap.
        model.loadSubCats(typeBean, subCatList -> onSubCatsLoaded(typeBean, subCatList));
    }

    private void onSubCatsLoaded(SmallTypeBean typeBean, List<SmallSubCatListBean> subCatList) {
        view.onSubCatsLoaded(typeBean, subCatList);
    }

    /**
     * Only the sub category goes to the model; typeBean is carried through to onNextPageLoaded
     * unchanged.
     */
    public void loadNextPage(SmallTypeBean typeBean, SmallSubCatListBean catListBean){
        model.loadNextPage(catListBean,nextPage-> onNextPageLoaded(typeBean,nextPage));
    }

    private void onNextPageLoaded(SmallTypeBean typeBean, SmallSubCatListBean nextPage) {
        view.onNextPageLoaded(typeBean,nextPage);
    }

    /**
     * A reload is a first-page request for the same tag. Its answer comes through
     * onFirstPageLoaded, which keeps it apart from paging results.
     */
    public void reloadSubCat(SmallTypeBean typeBean, SmallSubCatListBean catListBean) {
        model.loadFirstPage(catListBean,firstPage-> onFirstPageLoaded(typeBean,firstPage));
    }

    private void onFirstPageLoaded(SmallTypeBean typeBean, SmallSubCatListBean firstPage) {
        view.onFirstPageLoaded(typeBean,firstPage);
    }

    public interface SmallVideoView {

        void onTypesLoaded(List<SmallTypeBean> typeBeanList);

        void onSubCatsLoaded(SmallTypeBean typeBean, List<SmallSubCatListBean> subCatList);

        void onNextPageLoaded(SmallTypeBean typeBean, SmallSubCatListBean nextPage);

        void onFirstPageLoaded(SmallTypeBean typeBean, SmallSubCatListBean firstPage);
    }

    /**
     * The callback types are nested in SmallVideoRemoteModel, so this interface depends on that
     * class.
     */
    public interface SmallVideoModel {
        void loadTypes(SmallVideoRemoteModel.TypeListCallback listCallback);

        void loadSubCats(SmallTypeBean typeBean, SmallVideoRemoteModel.SubCatListCallback subCatListCallback);

        void loadNextPage(SmallSubCatListBean catListBean, SmallVideoRemoteModel.NextPageCallback pageCallback);

        void loadFirstPage(SmallSubCatListBean catListBean, SmallVideoRemoteModel.FirstPageCallback pageCallback);
    }
}
