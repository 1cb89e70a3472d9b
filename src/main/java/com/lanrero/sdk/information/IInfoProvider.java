/*
 * Declares what the information layer must supply to the UI: type lookup by code, per-type
 * resource lists with sort and paging, resource details, related items, play records, keyword
 * search with history, and hot lists for a set of types.
 */
package com.lanrero.sdk.information;

import com.lanrero.sdk.bean.HotResourceItem;
import com.lanrero.sdk.bean.ResourceBean;
import com.lanrero.sdk.bean.ResourceList;
import com.lanrero.sdk.bean.ResourceType;
import com.lanrero.sdk.bean.SearchHistory;

import java.util.List;

public interface IInfoProvider {
    ResourceType getTypeByCode(int code);

    List<ResourceType> getSupportType();

    List<ResourceBean> getRelatedResource(int type, long resourceId, int count);

    List<ResourceBean> getRelatedResource(int type, long resourceId);

    ResourceList getResourceListByType(int type, String sort, int page, boolean isRefresh);

    /**
     * Same as the paged overload, without the page number.
     */
    ResourceList getResourceListByType(int type, String sort, boolean isRefresh);

    ResourceBean getResourceDetail(long id, String sort);

    void reportPlayRecord(ResourceBean resourceBean, int progress);

    ResourceList getPlayRecordList();

    boolean deletePlayRecord(long id);

    /**
     * Batch form of the single-id delete; both report the outcome as a boolean.
     */
    boolean deletePlayRecord(List<Long> ids);

    /**
     * 返回资源列表
     */
    ResourceList getResourceBySearchKey(String keyword);

    /**
     * 搜索框关键字, 展示搜索历史
     */
    SearchHistory getSearchKeyByInput(String keyword);

    SearchHistory getSearchHistory();

    void recordSearchKey(String keyword);

    void deleteSearchHistory(String keyword);

    void clearSearchHistory();

    List<HotResourceItem> getHotResourceList(List<Integer> types);
}
