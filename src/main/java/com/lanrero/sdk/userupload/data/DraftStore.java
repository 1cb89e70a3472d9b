/*
 * Keeps upload drafts in the works_drafts table of the shared resource database, tied to the
 * logged-in user's uid. saveDraft writes one row per draft and chooses between insert and update
 * from the draft's state value. loadDrafts reads the current user's rows back as WorkItem objects,
 * newest first, and deleteDraft removes a row by id. Saving and loading do nothing without a
 * login. Each column written in saveDraft is read back in loadDrafts under the same name, so
 * renaming a column means changing both methods.
 */
package com.lanrero.sdk.userupload.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.db.ResourceDatabase;
import com.lanrero.sdk.userupload.bean.UploadDraft;
import com.lanrero.sdk.userupload.bean.WorkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱本地存储
 */
public class DraftStore {

    /**
     * 保存一个草稿
     *
     * @param draft 需要保存的草稿
     */
    public static void saveDraft(UploadDraft draft) {
        // Drafts are keyed by uid, so without a login there is no owner to record and the draft is
        // dropped silently.
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }

        // A draft with an empty title or an empty cover is not stored at all, and the caller gets
        // no signal.
        if (TextUtils.isEmpty(draft.getTitle()) || TextUtils.isEmpty(draft.getCover())) {
            return;
        }

        String uid = LoginManager.getInstance().getUid();
        // The column a getter is stored in decides which WorkItem setter later receives the value
        // in loadDrafts; for example getCover() goes into "name", which loadDrafts passes to
        // setTitle.
        ContentValues values = new ContentValues();
        values.put("name", draft.getCover());
        values.put("summary", draft.getVideoPath());
        values.put("type", draft.getPrivacy());
        values.put("local_video_path", draft.getTitle());
        values.put("local_video_cover", draft.getSummary());
        values.put("local_video_duration", draft.getDuration());
        values.put("category_id", draft.getLabelVideoId());
        values.put("category_name", draft.getLabelVideoName());
        values.put("label_star_id", draft.getLabelStarId());
        values.put("label_star_name", draft.getLabelStarName());
        values.put("label_video_id", draft.getLabelCustomId());
        values.put("label_video_name", draft.getLabelCustomNameA());
        values.put("label_custom_a", draft.getLabelCustomNameB());
        values.put("label_custom_b", draft.getEpisode());
        values.put("create_time", draft.getCreateTime());
        values.put("uid", uid);
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        // The draft's state value serves as the row id here: a positive value points at a possibly
        // existing row, and zero or less means a new draft.
        int id = draft.getState();
        if (id > 0) {
            // 已有id的草稿：存在则更新，不存在则插入
            Cursor cursor = db.query("works_drafts",
                    new String[]{"id"},
                    "id=?",
                    new String[]{String.valueOf(id)},
                    null, null, null);
            // No row has that id; values carry no id column on this path, so the inserted row's id
            // comes from the table, not from the draft.
            if (cursor.getCount() == 0) {
                db.insert("works_drafts", null, values);
            } else {
                // Putting the id into values keeps the row's key unchanged while every other
                // column is overwritten.
                values.put("id", id);
                db.update("works_drafts", values, "id=?",
                        new String[]{String.valueOf(id)});
            }
            cursor.close();
        } else {
            // With state 0 or -1 this always inserts, so saving the same unsaved draft twice gives
            // two rows.
            db.insert("works_drafts", null, values);
        }
    }

    /**
     * 载入草稿箱列表
     *
     * @return 草稿列表
     */
    public static List<WorkItem> loadDrafts() {
        // Returned as is when not logged in, so callers get an empty list rather than null.
        List<WorkItem> drafts = new ArrayList<>();

        if (!LoginManager.getInstance().isLoggedIn()) {
            return drafts;
        }

        String uid = LoginManager.getInstance().getUid();
        // Only the current uid's rows, ordered newest create_time first; null columns selects
        // every column.
        Cursor cursor = ResourceDatabase.getDatabase().query("works_drafts",
                null,
                "uid=?",
                new String[]{uid},
                null, null,
                "create_time desc");
        while (cursor.moveToNext()) {
            WorkItem item = new WorkItem();
            item.setId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            item.setType(cursor.getInt(cursor.getColumnIndex("type")));
            item.setVideoPath(cursor.getString(cursor.getColumnIndex("local_video_path")));
            item.setCover(cursor.getString(cursor.getColumnIndex("local_video_cover")));
            item.setDuration(cursor.getInt(cursor.getColumnIndex("local_video_duration")));
            item.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
            item.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
            item.setLabelStarId(cursor.getInt(cursor.getColumnIndex("label_star_id")));
            item.setLabelStarName(cursor.getString(cursor.getColumnIndex("label_star_name")));
            item.setLabelVideoId(cursor.getInt(cursor.getColumnIndex("label_video_id")));
            item.setLabelVideoName(cursor.getString(cursor.getColumnIndex("label_video_name")));
            item.setLabelCustomNameA(cursor.getString(cursor.getColumnIndex("label_custom_a")));
            item.setLabelCustomNameB(cursor.getString(cursor.getColumnIndex("label_custom_b")));
            item.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
            // Every loaded item gets state -1, whatever was stored.
            item.setState(-1);
            drafts.add(item);
        }
        cursor.close();

        return drafts;
    }

    /**
     * 删除草稿
     *
     * @param id 草稿id
     */
    public static void deleteDraft(int id) {
        // Matches on id only, without the uid filter used by loadDrafts; an id with no row deletes
        // nothing.
        ResourceDatabase.getDatabase().delete("works_drafts",
                "id=?",
                new String[]{String.valueOf(id)});
    }
}
