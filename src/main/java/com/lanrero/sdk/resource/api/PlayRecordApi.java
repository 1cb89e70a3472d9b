/*
 * Keeps play-history records in step between the local store and the server. syncPlayRecord checks
 * login and hands fetchPlayRecords to AppExecutor. fetchPlayRecords first reports records stored
 * under other user ids with type 2. It then asks for records past the highest local version, saves
 * each one under the current uid with its server "ver", and sends "msg_report_play_record".
 * reportPlayRecords and deletePlayRecords each build one request and send it through executeSync.
 * ResourceManager also calls them, with type 1 when saving and with the ids it deletes locally.
 * Each public method returns without sending a request when the user is not logged in.
 */
package com.lanrero.sdk.resource.api;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.common.ResourceProvider;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.db.ResourceDao;
import com.lanrero.sdk.resource.model.ResourceRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordApi extends HttpExecutor {

    public static void syncPlayRecord() {
        if (!LoginManager.getInstance().isLoggedIn()) return;
        // fetchPlayRecords makes its requests through executeSync, so it is passed to AppExecutor
        // rather than run on the caller's thread.
        AppExecutor.execute(PlayRecordApi::fetchPlayRecords);
    }

    private static void fetchPlayRecords() {
        ResourceDao resourceDao = ResourceProvider.getResourceManager();
        // The uid is read once before any request, so every record saved below goes under this uid
        // even if the login changes during the sync.
        String curUid = LoginManager.getInstance().getUid();
        //先上报其他账户的所有记录
        reportPlayRecords(resourceDao.getPlayRecordsOfOtherUsers(curUid), 2);

        // The highest stored record version goes out as ver, and size 100 caps the batch. Each
        // returned item's own ver is passed to savePlayRecord.
        int version = ResourceProvider.getResourceManager().getMaxRecordVersion();
        RequestParams params = new RequestParams();
        params.add("ver", version);
        params.add("size", 100);

        HttpResponse response = executeSync(ApiEndpoint.SyncPlayRecord, params);
        try {
            JSONObject object = new JSONObject(response.getData());
            JSONArray list = object.optJSONArray("list");
            // A missing or empty list saves nothing, but the message below is still sent.
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject recordObj = list.getJSONObject(i);
                    ResourceRecord record = new ResourceRecord();
                    record.id = recordObj.optInt("id");
                    record.name = recordObj.optString("name");
                    record.coverH = recordObj.optString("h_cover");
                    record.coverV = recordObj.optString("v_cover");
                    record.episodeAll = recordObj.optInt("episode_all");
                    record.episodeNow = recordObj.optString("episode_now");
                    record.displayTp = recordObj.optInt("display_tp");
                    record.publishTime = recordObj.optInt("publish_time");
                    record.screenTime = recordObj.optInt("screen_time");
                    record.updateDesc = recordObj.optString("update_desc");
                    record.state = recordObj.optInt("state");
                    record.ended = recordObj.optInt("ended");
                    record.categoryId = recordObj.optInt("category_id");
                    record.videoEpisodeId = recordObj.optInt("video_episode_id");
                    record.episodeRecord = recordObj.optString("episode_record");
                    record.remainTime = recordObj.optInt("remain_time");
                    record.recordTime = recordObj.optInt("record_time");
                    ResourceProvider.getResourceManager().savePlayRecord(record, curUid, recordObj.optInt("ver"));
                }
            }
            // This runs after the loop whether or not records came back, but not when the response
            // body fails to parse as JSON.
            MessageCenter.getInstance().send("msg_report_play_record");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportPlayRecords(ResourceRecord[] records, int type) {
        if (!LoginManager.getInstance().isLoggedIn()) return;
        // An empty array returns without a request. The type is 2 for other users' records in
        // fetchPlayRecords and 1 from ResourceManager.saveVideos.
        if (records.length > 0) {
            // Each record becomes its own RequestParams with id, category, episode and the two
            // time fields. The array is sent as list next to tp in one request, so three records
            // go out as one call.
            RequestParams[] paramsArray = new RequestParams[records.length];
            for (int i = 0; i < records.length; i++) {
                ResourceRecord record = records[i];
                RequestParams params = new RequestParams();
                params.add("video_id", record.id);
                params.add("category_id", record.categoryId);
                params.add("video_episode_id", record.videoEpisodeId);
                params.add("remain_time", record.remainTime);
                params.add("record_time", record.recordTime);
                paramsArray[i] = params;
            }
            RequestParams params = new RequestParams();
            params.add("tp", type);
            params.add("list", paramsArray);
            executeSync(ApiEndpoint.ReportPlayRecord, params);
        }
    }

    public static void deletePlayRecords(long[] videoIds) {
        if (!LoginManager.getInstance().isLoggedIn()) return;
        RequestParams params = new RequestParams();
        // del_all is 0 and explicit video_ids are sent, so the request covers only the given ids.
        params.add("del_all", 0);
        params.add("video_ids", videoIds);
        executeSync(ApiEndpoint.DeletePlayRecord, params);
    }
}
