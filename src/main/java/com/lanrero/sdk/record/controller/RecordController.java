/*
 * Connects a caller to a record source. It builds a RecordLoader from the given activity as the
 * source and forwards its grouped record map to the caller's RecordLoadCallback. A load passes the
 * map straight through. A removal passes the refreshed map through the same callback method and
 * then broadcasts a report message.
 */
package com.lanrero.sdk.record.controller;

import android.app.Activity;

import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.record.model.RecordLoader;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.LinkedHashMap;
import java.util.List;

public class RecordController {

    /**
     * Always a RecordLoader, so results arrive on the activity's UI thread.
     */
    private RecordSource source;
    private RecordLoadCallback callback;

    public RecordController(Activity activity, RecordLoadCallback callback) {
        this.callback = callback;
        this.source = new RecordLoader(activity);
    }

    public void loadRecords() {
        source.loadRecords(new RecordLoader.LoadCallback() {
            @Override
            public void onRecordsLoaded(LinkedHashMap<String, List<ResourceBean>> map) {
                callback.onRecordsLoaded(map);
            }
        });
    }

    public void removeRecords(List<ResourceBean> list) {
        source.removeRecords(list, new RecordLoader.RemoveCallback() {
            @Override
            public void onRecordsRemoved(LinkedHashMap<String, List<ResourceBean>> map) {
                // Removal has no separate caller callback, so the refreshed map after deletion is
                // delivered as an ordinary load.
                callback.onRecordsLoaded(map);
                // Sent only after the caller has received the post-deletion map.
                MessageCenter.getInstance().send("msg_report_play_record");
            }
        });
    }

    public interface RecordSource {
        void loadRecords(RecordLoader.LoadCallback callback);

        void removeRecords(List<ResourceBean> list, RecordLoader.RemoveCallback callback);
    }

    public interface RecordLoadCallback {
        void onRecordsLoaded(LinkedHashMap<String, List<ResourceBean>> map);
    }
}
