/*
 * Loads data for the home page and category pages behind HomeListPresenter.HomeRepository. Each
 * request method hands a private loader to AppExecutor. The loader calls ResourceApi and the
 * repository, builds banner, tag, classify or module beans, and then posts a static notify method
 * through AppContext.runOnMain to invoke the callback. The only shared state is the repository
 * taken from SdkFacade in the constructor; each request otherwise builds its own lists.
 */
package com.lanrero.sdk.home.loader;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.home.presenter.HomeListPresenter;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ClassifyBean;
import com.lanrero.sdk.resource.bean.HotResourceBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.TagListBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeResourceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页兼影视页数据加载，在后台线程读取数据，并在主线程回调结果。
 */
public class HomeModel implements HomeListPresenter.HomeRepository {

    /**
     * Supplies loadTypes and getType. It is set once in the constructor and used by every
     * non-static loader.
     */
    private com.lanrero.sdk.resource.ResourceApi repository;

    public HomeModel() {
        repository = SdkFacade.getResource();
    }

    @Override
    public void requestTypes(final TypeListCallback callback) {
        AppExecutor.execute( () -> loadTypeList( callback ) );
    }

    /**
     * 加载资源类型列表，并回调到主线程。
     */
    private void loadTypeList(TypeListCallback callback) {
        // 获取所有的资源类型
        final List<ResourceTypeBean> resourceTypeBeans = repository.loadTypes();
        // The loaded list is captured and handed to runOnMain, so the callback is invoked through
        // the main-thread post and not from the executor task.
        AppContext.runOnMain( () -> notifyTypes( callback, resourceTypeBeans ) );
    }

    /**
     * 将资源类型列表回调给调用方。
     */
    private static void notifyTypes(TypeListCallback callback, List<ResourceTypeBean> resourceTypeBeans) {
        callback.onResult( resourceTypeBeans );
    }

    @Override
    public void requestHomeData(final HomeCallback callback) {
        AppExecutor.execute( () -> loadHomeData( callback ) );
    }

    @Override
    public void requestTypeClassify(ResourceTypeBean resourceType,final ClassifyCallback callback) {

        AppExecutor.execute( () -> loadClassify(resourceType,  callback) );
    }

    /**
     * 加载当前分类的 banner/二级标签/子分类影片，并回调。
     *
     * @param resourceType 当前选中的资源类型
     * @param callback     结果回调
     */
    private static void loadClassify(ResourceTypeBean resourceType, ClassifyCallback callback) {
        // banner列表
        final List<BannerBean> bannerBeans = JsonUtil.parseJsonList(
                ResourceApi.getBanners( resourceType.getCategoryId() ).getData(),
                BannerBean.class
        );
        // The banner list is wrapped in a BannerListBean so it can be passed to the callback.
        final BannerListBean bannerListBean = new BannerListBean();
        bannerListBean.setBannerList( bannerBeans );

        // 二级标签列表
        final List<TagBean> tagBeans = JsonUtil.parseJsonList(
                ResourceApi.getTagsNew( resourceType.getCategoryId() ).getData(),
                TagBean.class
        );

        // Walks backwards so that remove(i) does not shift indices still to be visited. Tags with
        // showTp above 16 are dropped, so 17 is removed and 16 is kept.
        for (int i = tagBeans.size() - 1; i >= 0; i--) {
            TagBean bean = tagBeans.get( i );
            if (bean.getShowTp() > 16) {
                tagBeans.remove( i );
            }
        }
        // 把一级、二级标签分开
        List<TagBean> firstMenuTag = new ArrayList<>();
        List<TagBean> secondMenuTag = new ArrayList<>();
        // Tags with menuTp 1 go to the first menu and 2 to the second; any other menuTp is left
        // out of both.
        for (TagBean tagBean : tagBeans) {
            if (tagBean.getMenuTp() == 1) {
                // 一级标签
                firstMenuTag.add( tagBean );
            } else if (tagBean.getMenuTp() == 2) {
                // 二级标签
                secondMenuTag.add( tagBean );
            }
        }
        TagListBean tagListBean = new TagListBean();
        // Only first-level tags reach the callback's TagListBean; second-level tags serve only to
        // look up sub-categories and name them.
        tagListBean.setTagList( firstMenuTag );
        Map<Integer, TagBean> secondMenuCatTagMap = new HashMap<>();

        // 通过二级标签列表，找到对应的小分类
        int[] secondMenuTagIds = new int[secondMenuTag.size()];
        // Builds the id array for the request and an id-to-tag map for naming results. With
        // duplicate ids the array keeps both, while the map keeps the later tag.
        for (int i = 0; i < secondMenuTag.size(); i++) {
            secondMenuTagIds[i] = secondMenuTag.get( i ).getId();
            secondMenuCatTagMap.put( secondMenuTagIds[i], secondMenuTag.get( i ) );
        }

        List<ClassifyBean> classifyBeans = new ArrayList<>();
        // Skips the request when there are no second-level tags, which leaves classifyBeans empty.
        if (secondMenuTagIds.length > 0) {
            List<SmallTypeResourceBean> smallTypeResourceBeans = JsonUtil.parseJsonList( ResourceApi.getSubCatList( secondMenuTagIds ).getData(), SmallTypeResourceBean.class );
            // 根据小分类，填充数据
            for (SmallTypeResourceBean smallTypeResourceBean : smallTypeResourceBeans) {
                ClassifyBean classifyBean = new ClassifyBean();
                classifyBean.setTypeBean( smallTypeResourceBean.getResourceTypeBean() );
                classifyBean.setResourceList( smallTypeResourceBean.getResourceList() );
                // Each result is matched to its tag by type id. If a returned id has no tag in the
                // map, getTagBean() is null and the next line throws NullPointerException.
                classifyBean.setTagBean( secondMenuCatTagMap.get( smallTypeResourceBean.getType().getId() ) );
                // The type's display name is replaced by the matching tag's name.
                classifyBean.getTypeBean().setTypeName( classifyBean.getTagBean().getName() );
                classifyBeans.add( classifyBean );
            }
        }
        AppContext.runOnMain( () -> notifyClassify( callback, bannerListBean, tagListBean, classifyBeans ) );

    }

    /**
     * 将当前分类需要的数据同步回调到 UI 线程。
     */
    private static void notifyClassify(ClassifyCallback callback, BannerListBean bannerListBean, TagListBean tagListBean, List<ClassifyBean> classifyBeans) {
        callback.onResult( bannerListBean, tagListBean, classifyBeans );
    }

    /**
     * 加载首页所需数据，包括 banner、标签和各分类推荐影片。
     */
    private void loadHomeData(HomeCallback callback) {
        // get banner list
        final List<BannerBean> bannerBeans = JsonUtil.parseJsonList(
                ResourceApi.getHomeBanner( 1 ).getData(),
                BannerBean.class
        );
        final BannerListBean bannerListBean = new BannerListBean();
        bannerListBean.setBannerList( bannerBeans );

        // get tag list
        final List<TagBean> tagBeans = JsonUtil.parseJsonList(
                ResourceApi.getHomeTags( 1 ).getData(),
                TagBean.class
        );
        // Applies the same showTp filter as loadClassify, but keeps tags of every menu type.
        for (int i = tagBeans.size() - 1; i >= 0; i--) {
            TagBean bean = tagBeans.get( i );
            if (bean.getShowTp() > 16) {
                tagBeans.remove( i );
            }
        }
        TagListBean tagListBean = new TagListBean();
        tagListBean.setTagList( tagBeans );

        // 影视页所有的类别数据
        List<ResourceTypeBean> resourceTypes = repository.loadTypes();
        List<Integer> categoryList = new ArrayList<>();
        // Collects distinct category ids, in first-seen order, of types with tp 3 or marked as
        // timing video. For example, types (cat 5, tp 3), (cat 5, timing) and (cat 7, tp 1) give
        // [5].
        for (ResourceTypeBean typeBean : resourceTypes) {
            int categoryId = typeBean.getCategoryId();

            if ((typeBean.getTp() == 3 || typeBean.isTimingVideo()) && !categoryList.contains( categoryId )) {
                categoryList.add( categoryId );
            }
        }
        // The ids are copied into an int array for getRecommendList.
        int[] cats = new int[categoryList.size()];

        for (int i = 0; i < categoryList.size(); i++) {
            cats[i] = categoryList.get( i );
        }

        // 每个分类下推荐的影片
        List<HotResourceBean> hotResourcesForHome = ResourceApi.getRecommendList( cats );
        List<ClassifyBean> classifyBeans = new ArrayList<>();
        for (HotResourceBean hotResources : hotResourcesForHome) {
            // item 分类
            ClassifyBean classifyBean = new ClassifyBean();
            // Timing-video groups always allow "more". Other groups turn it off only when their
            // type's tp is not 3; otherwise ClassifyBean's own default is kept.
            if (hotResources.isTimingVideo()) {
                classifyBean.setTypeBean( repository.getType( hotResources.getTypeId() ) );
                classifyBean.setShowMore( true );
            } else {
                //更多判断类型
                ResourceTypeBean typeBean = repository.getType( hotResources.getTypeId() );
                if (typeBean.getTp() != 3) {
                    classifyBean.setShowMore( false );
                }
                classifyBean.setTypeBean( typeBean );
            }

            // 当前分类的影片列表
            classifyBean.setResourceList( hotResources.getResourceList() );

            classifyBeans.add( classifyBean );
        }

        // The three results are delivered together in one runOnMain post.
        AppContext.runOnMain( () -> notifyHomeData( callback, bannerListBean, tagListBean, classifyBeans ) );
    }

    /**
     * 回调到UI线程
     */
    private static void notifyHomeData(HomeCallback callback, BannerListBean bannerListBean, TagListBean tagListBean, List<ClassifyBean> classifyBeans) {
        callback.onResult( bannerListBean, tagListBean, classifyBeans );
    }

    @Override
    public void requestTypeModules(ResourceTypeBean category, VideoModuleCallback callback) {
        AppExecutor.execute( () -> loadVideoModules( category, callback ) );
    }

    /**
     * 加载某个分类下的视频模块列表，并在主线程回调。
     */
    private void loadVideoModules(ResourceTypeBean category, VideoModuleCallback callback) {
        // Ads for the category are fetched first, before any module request is made.
        AdRepository.fetchCategoryAds( category.getCategoryId() );

        List<VideoModuleBean> videoModules = ResourceApi.getVideoModules( category.getCategoryId() );
        List<VideoModuleBean> finalVideoModules = new ArrayList<>();
        // Every module goes through fillModule, and null results are dropped. The rest get the
        // category as parent type, which VideoModulePagerAdapter.openDetail reads.
        for (VideoModuleBean videoModuleBean : videoModules) {
            // 装载每个模板数据
            videoModuleBean = fillModule( category, videoModuleBean );
            if (videoModuleBean != null) {
                videoModuleBean.setParentTypeBean( category );
                finalVideoModules.add( videoModuleBean );
            }
        }

        // 首先添加banner数据
        List<BannerBean> bannerBeans = JsonUtil.parseJsonList(
                ResourceApi.getBanners( category.getCategoryId() ).getData(),
                BannerBean.class
        );

        // A banner module of type 0 is inserted at index 0 after the filtering, so it is always
        // first and never passes through fillModule.
        final VideoModuleBean bannerModule = new VideoModuleBean();
        bannerModule.setParentTypeBean( category );
        bannerModule.setType( 0 );
        bannerModule.setBannersList( bannerBeans );
        finalVideoModules.add( 0, bannerModule );

        AppContext.runOnMain( () -> notifyVideoModules( callback, finalVideoModules ) );
    }

    /**
     * 将模板数据结果同步到调用方。
     */
    private static void notifyVideoModules(VideoModuleCallback callback, List<VideoModuleBean> modules) {
        callback.onResult( modules );
    }

    /**
     * 为不同 type 的模板填充影片或标签数据，没有数据的模板返回 null。
     */
    private VideoModuleBean fillModule(ResourceTypeBean category, VideoModuleBean videoModuleBean) {
        // Fills a module according to its type and returns null only for types 2 and 4 with no
        // resources, or type 7 with sub-modules but no sub-category data. Types not listed here
        // pass through unchanged.
        List<VideoModuleBean.SubVideoModuleBean> subVideoModuleList = videoModuleBean.getList();

        if (videoModuleBean.getType() == 1) {

            // Type 1: each sub-module gets its own category's results from getCatPage with the
            // arguments "" and 11.
            if (subVideoModuleList != null && subVideoModuleList.size() > 0) {
                for (VideoModuleBean.SubVideoModuleBean subVideoModuleBean : subVideoModuleList) {
                    subVideoModuleBean.setResourceBeanList( ResourceApi.getCatPage( subVideoModuleBean.getCategory_id(), "", 11 ).getResourceList() );
                }
                videoModuleBean.setList( subVideoModuleList );
            }
        } else if (videoModuleBean.getType() == 3) {

            if (subVideoModuleList != null && subVideoModuleList.size() > 0) {
                int[] submedia = new int[subVideoModuleList.size()];
                for (int j = 0; j < subVideoModuleList.size(); j++) {
                    submedia[j] = subVideoModuleList.get( j ).getCategory_id();
                }

                // Type 3: sub-categories are fetched in one request and attached to the sub-module
                // with the same id. Sub-modules without a match keep no small-type bean, and the
                // module is kept even if nothing matches.
                List<SmallTypeResourceBean> smallTypeResourceBeans = JsonUtil.parseJsonList( ResourceApi.getSubCatList( submedia ).getData(), SmallTypeResourceBean.class );
                if (smallTypeResourceBeans.size() > 0) {
                    for (VideoModuleBean.SubVideoModuleBean subVideoModuleBean : subVideoModuleList) {
                        for (SmallTypeResourceBean smallTypeResourceBean : smallTypeResourceBeans) {
                            if (smallTypeResourceBean.getType().getId() == subVideoModuleBean.getCategory_id()) {
                                subVideoModuleBean.setSmallTypeResourceBean( smallTypeResourceBean );
                            }
                        }
                    }
                }
                videoModuleBean.setList( subVideoModuleList );
            }
        } else if (videoModuleBean.getType() == 2) {

            // Type 2 is dropped when the list is null or empty; type 4 below follows the same
            // rule, using this category's schedule list.
            List<ResourceBean> resourceBeans = ResourceApi.getCollectVideoList( 0, "", 11 );
            if (resourceBeans != null && resourceBeans.size() > 0) {
                videoModuleBean.setResourceBeanList( resourceBeans );
            } else {
                return null;
            }
        } else if (videoModuleBean.getType() == 4) {

            List<ResourceBean> resourceBeans = ResourceApi.getMonthScheduleList( category.getCategoryId(), "" );

            if (resourceBeans != null && resourceBeans.size() > 0) {
                videoModuleBean.setResourceBeanList( resourceBeans );
            } else {
                return null;
            }
        } else if (videoModuleBean.getType() == 5) {
            return videoModuleBean;
        } else if (videoModuleBean.getType() == 6) {

            // Type 6: each pass overwrites the module's resource list and category id, so the last
            // sub-module wins; sub ids [3, 8] leave category 8 and its list.
            if (subVideoModuleList != null && subVideoModuleList.size() > 0) {
                for (VideoModuleBean.SubVideoModuleBean subVideoModuleBean : subVideoModuleList) {
                    int categoryId = subVideoModuleBean.getCategory_id();

                    // 子模块的数据放在模板自身的 resourceBeanList 中
                    videoModuleBean.setResourceBeanList( ResourceApi.getCatPage( categoryId, "", 11 ).getResourceList() );
                    videoModuleBean.setCategoryId( categoryId );
                }
            }
        } else if (videoModuleBean.getType() == 7) {

            int[] submedia = new int[subVideoModuleList.size()];

            for (int j = 0; j < subVideoModuleList.size(); j++) {
                submedia[j] = subVideoModuleList.get( j ).getCategory_id();
            }

            // Type 7: with an empty sub-module list nothing is requested and the module is kept.
            // Otherwise only the first sub-category result is kept, and an empty result drops the
            // module.
            if (submedia.length > 0) {
                List<SmallTypeResourceBean> smallTypeResourceBeans = JsonUtil.parseJsonList( ResourceApi.getSubCatList( submedia ).getData(), SmallTypeResourceBean.class );
                if (smallTypeResourceBeans.size() > 0) {
                    // 取第一条
                    videoModuleBean.setSmallTypeResourceBean( smallTypeResourceBeans.get( 0 ) );
                } else {
                    return null; // 抛弃该模板
                }

            }
        }
        // Types 1, 3 and 6 reach here even when their sub-module list is null or empty, so they
        // are kept.
        return videoModuleBean;
    }

    /**
     * 首页数据回调。
     */
    public interface HomeCallback {
        /**
         * All four callbacks are invoked from the main-thread post made by the matching loader.
         */
        void onResult(BannerListBean bannerListBean, TagListBean tagListBean, List<ClassifyBean> classifyBeans);
    }

    /**
     * 分类页面模块加载回调。
     */
    public interface ClassifyCallback {
        void onResult(BannerListBean bannerListBean, TagListBean tagListBean, List<ClassifyBean> classifyBeans);
    }

    /**
     * 资源类型列表回调。
     */
    public interface TypeListCallback {
        void onResult(List<ResourceTypeBean> resourceTypeBeans);
    }

    /**
     * 视频模块（不同样式）的加载回调。
     */
    public interface VideoModuleCallback {
        void onResult(List<VideoModuleBean> modules);
    }
}
