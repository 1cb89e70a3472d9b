/*
 * Fetches play records off the UI thread and sorts them into date buckets by age. It hands the
 * result back on the activity's UI thread through LoadCallback or RemoveCallback. Both operations
 * run the same fetch-then-group sequence on the executor. Removal first deletes by id and then
 * re-fetches, so the map it reports reflects the stored state after deletion rather than an edited
 * local copy.
 */
package com.lanrero.sdk.record.model;

import android.app.Activity;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.record.controller.RecordController;
import com.lanrero.sdk.resource.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordLoader implements RecordController.RecordSource {

    private Activity activity;
    private ResourceApi resourceManager;

    public RecordLoader(Activity activity) {
        this.activity = activity;
        resourceManager = SdkFacade.getResource();
    }

    @Override
    public void loadRecords(final LoadCallback callback) {
        // The fetch runs on the executor. Only the callback is posted back through runOnUiThread,
        // so callers may touch views inside it.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResourcePageBean recordPage = resourceManager.getPlayRecords();
                final LinkedHashMap<String, List<ResourceBean>> map = groupByDate(recordPage);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRecordsLoaded(map);
                    }
                });
            }
        });
    }

    @Override
    public void removeRecords(final List<ResourceBean> resources, final RemoveCallback callback) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Records are deleted by id, so the beans passed in only need a valid getId(). An
                // empty list yields an empty id list, and the records are still re-fetched.
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < resources.size(); i++) {
                    ids.add(resources.get(i).getId());
                }
                resourceManager.deleteRecords(ids);

                // Re-reading after the delete ensures the caller sees the remaining records, not
                // the list it passed in.
                ResourcePageBean recordPage = resourceManager.getPlayRecords();
                final LinkedHashMap<String, List<ResourceBean>> map = groupByDate(recordPage);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRecordsRemoved(map);
                    }
                });
            }
        });
    }

    /**
     * Splits records by the age of their current video's record time. Under 86,400,000 ms (24h)
     * goes to the first bucket, under 604,800,000 ms (7 days) to the second, and everything older
     * to the third. For example, a record 3 days old is 259,200,000 ms old and lands in the second
     * bucket. Each record goes to exactly one bucket, and page order is kept inside each bucket.
     */
    private LinkedHashMap<String, List<ResourceBean>> groupByDate(ResourcePageBean pageBean) {
        LinkedHashMap<String, List<ResourceBean>> map = new LinkedHashMap<>();
        // A null page gives an empty map, so callers always receive a non-null map.
        if (pageBean == null) return map;
        List<ResourceBean> allRecords = pageBean.getResourceList();

        List<ResourceBean> today = new ArrayList<>();
        List<ResourceBean> week = new ArrayList<>();
        List<ResourceBean> more = new ArrayList<>();

        // Taken once so all records are measured against the same instant. A record time after now
        // gives a negative delta and falls into the first bucket.
        long now = System.currentTimeMillis();
        for (int i = 0; i < allRecords.size(); i++) {
            ResourceBean resourceBean = allRecords.get(i);
            long recordTime = resourceBean.getCurrentVideo().getRecordTimeMillis();
            long deltaTime = now - recordTime;

            if (deltaTime < 24 * 60 * 60 * 1000) {
                today.add(allRecords.get(i));
            } else if (deltaTime >= 24 * 60 * 60 * 1000 && deltaTime < 7 * 24 * 60 * 60 * 1000) {
                week.add(allRecords.get(i));
            } else if (deltaTime >= 7 * 24 * 60 * 60 * 1000) {
                more.add(allRecords.get(i));
            }
        }

        // Empty buckets are left out, and the LinkedHashMap keeps insertion order. The view
        // therefore shows sections newest first, with no empty headers.
        if (today.size() > 0) {
            map.put("今天", today);
        }
        if (week.size() > 0) {
            map.put("7天内", week);
        }
        if (more.size() > 0) {
            map.put("更早", more);
        }
        return map;
    }

    public interface LoadCallback {
        void onRecordsLoaded(LinkedHashMap<String, List<ResourceBean>> map);
    }

    public interface RemoveCallback {
        void onRecordsRemoved(LinkedHashMap<String, List<ResourceBean>> map);
    }
}
