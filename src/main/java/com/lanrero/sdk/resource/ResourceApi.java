package com.lanrero.sdk.resource;

import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;

import java.util.List;

//视频/视频分类 相关接口
public interface ResourceApi
{
    /**
     * 加载视频分类列表
     * 此函数加载的视频分类，可以再通过 #getType 方法获取
     *
     * @return 视频分类列表
     */
    List<ResourceTypeBean> loadTypes();

    /**
     * 获取视频分类列表
     * 调用此函数前，需要先调用 #loadTypes 加载视频分类列表
     *
     * @return 视频分类列表
     */
    List<ResourceTypeBean> getTypes();

    /**
     * 根据视频分类id，获取视频分类信息
     *
     * @param categoryId 分类id
     * @return 视频分类信息
     */
    ResourceTypeBean getType(int categoryId);


    /**
     * 根据视频id获取视频信息
     *
     * @param id       视频id
     * @param download 为 true 时从播放记录中查找当前视频
     * @return 返回视频信息
     */
    ResourceBean getResource(long id, String ossUrl, boolean download);

    /**
     * 根据分类信息获取视频资源
     *
     * @param categoryId 视频分类信息
     * @return 视频信息列表
     */
    List<ResourceBean> getResourcesByCategory(int categoryId, long nextStart);


    /**
     * 保存视频观看记录
     *
     * @param resource 视频信息
     * @param sortNo   保存为记录的分类id
     */
    void reportPlayRecord(ResourceBean resource, int sortNo);

    /**
     * 获取播放记录
     *
     * @return 播放记录分页
     */
    ResourcePageBean getPlayRecords();

    /**
     * 删除视频观看记录
     *
     * @param videoIds 视频id列表
     * @return 始终返回 true
     */
    boolean deleteRecords(List<Integer> videoIds);
}
