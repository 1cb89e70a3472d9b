/*
 * Stores search history, search-suggestion keys and play records in the SQLite database that
 * ResourceDatabase opens. Search history lives in search_record, where each key is upserted per
 * is_small value so a repeat only refreshes its time. Suggestion keys live in search_key, tagged
 * with the current AppState.userId and a version number so older batches can be pruned. Play
 * records live in play_record, one row per resource id. The search-table methods other than
 * getMaxKeyVersion are synchronized on the single instance, while the play-record methods are not.
 */
package com.lanrero.sdk.resource.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.resource.model.ResourceRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourceDao
{
    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check.
     */
    private static volatile ResourceDao instance = null;

    private ResourceDao()
    {
    }

    public static ResourceDao getInstance()
    {
        // The check is made twice: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both passed the outer one from creating two instances.
        if (instance == null)
        {
            synchronized (ResourceDao.class)
            {
                if (instance == null)
                {
                    instance = new ResourceDao();
                }
            }
        }
        return instance;
    }

    public synchronized List<String> getSearchHistory()
    {
        List<String> keys = new ArrayList<>();

        // Returns the newest search first, across both is_small values.
        Cursor cursor = ResourceDatabase.getDatabase().query("search_record",
                new String[]{"search_key"}, null, null, null, null,
                "search_time desc");
        int index = cursor.getColumnIndex("search_key");
        while (cursor.moveToNext())
        {
            keys.add(cursor.getString(index));
        }
        cursor.close();

        return keys;
    }


    public synchronized List<String> getSearchHistoryByType(int isSmall)
    {
        List<String> keys = new ArrayList<>();

        // Works like getSearchHistory but keeps only rows with the given is_small value.
        Cursor cursor = ResourceDatabase.getDatabase().query("search_record",
                new String[]{"search_key"}, "is_small=?", new String[]{String.valueOf(isSmall)},
                null, null, "search_time desc");
        int index = cursor.getColumnIndex("search_key");
        while (cursor.moveToNext())
        {
            keys.add(cursor.getString(index));
        }
        cursor.close();

        return keys;
    }

    public synchronized void addSearchRecord(String key)
    {
        // Records the search under is_small 0.
        addSearchRecord(key, 0);
    }

    public synchronized void addSearchRecord(String key, int isSmall)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();

        // A key is unique per is_small value. A match only updates its time, so a repeated search
        // moves to the top of the history instead of adding a row.
        Cursor cursor = db.query("search_record", new String[]{"search_key"},
                "search_key=? and is_small=?", new String[]{key, String.valueOf(isSmall)},
                null, null, null);
        if (cursor.getCount() == 0)
        {
            ContentValues values = new ContentValues();
            values.put("search_key", key);
            values.put("is_small", isSmall);
            values.put("search_time", System.currentTimeMillis());
            db.insert("search_record", null, values);
        } else
        {
            ContentValues values = new ContentValues();
            values.put("search_key", key);
            values.put("is_small", isSmall);
            values.put("search_time", System.currentTimeMillis());
            db.update("search_record", values, "search_key=? and is_small=?",
                    new String[]{key, String.valueOf(isSmall)});
        }
        cursor.close();
    }

    public synchronized void clearSearchHistory()
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        // Removes history for both is_small values and leaves search_key suggestions untouched.
        db.delete("search_record", null, null);
    }

    public synchronized void clearSearchHistoryByType(int isSmall)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        db.delete("search_record", "is_small=?",
                new String[]{String.valueOf(isSmall)});
    }

    public synchronized void insertSearchKey(String text, String pinyin, String pinyinHeads,
                                             int nextVersion, int isSmall)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();

        ContentValues values = new ContentValues();
        values.put("name", text);
        values.put("pinyin", pinyin);
        values.put("short_pinyin", pinyinHeads);
        values.put("version", nextVersion);
        // Each key is tagged with the current user id, so matching, pruning and version lookup
        // only see keys stored for that user.
        values.put("app_key", AppState.userId);
        values.put("is_small", isSmall);

        db.insert("search_key", null, values);
    }


    public synchronized String[] matchSearchKeys(String text, int isSmall)
    {
        // Single quotes are dropped from the input, but % and _ in it still act as LIKE wildcards.
        text = text.replace("'", "");

        SQLiteDatabase db = ResourceDatabase.getDatabase();

        //查询语句
        String reg = text + "%";
        String sql = "select name, is_small from search_key where app_key=?" +
                " and " +
                " (name like ?" +
                " or pinyin like ?" +
                " or short_pinyin like ?" + ")" + ";";
        Cursor cursor = db.rawQuery(sql, new String[]{AppState.userId, reg, reg, reg});

        // The set removes names that matched more than once; the result array follows HashSet
        // order, not any ranking.
        Set<String> nameSet = new HashSet<>();
        int nameIndex = cursor.getColumnIndex("name");
        int isSmallIndex = cursor.getColumnIndex("is_small");
        while (cursor.moveToNext())
        {
            String value = cursor.getString(nameIndex);
            int type = cursor.getInt(isSmallIndex);
            // is_small is filtered here rather than in the SQL, so rows of the other type are read
            // and then discarded.
            if (isSmall == type)
            {
                nameSet.add(value);
            }
        }
        cursor.close();

        String[] result = new String[nameSet.size()];
        int index = 0;
        for (String elem : nameSet)
        {
            result[index] = elem;
            index++;
        }
        return result;
    }

    public synchronized void deleteOldSearchKeys(int version, int isSmall)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        // Keeps the newest three versions. With version 5 the bound is 3, so this user's rows for
        // this is_small at version 3 and above stay and older ones are deleted.
        db.delete("search_key", "app_key=? and version<? and is_small=?",
                new String[]{AppState.userId, String.valueOf(version - 2),
                        String.valueOf(isSmall)});
    }

    public int getMaxKeyVersion(int isSmall)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        // An aggregate query returns one row even when no keys match, and that row holds NULL; the
        // else branch applies only if the cursor has no row at all.
        Cursor cursor = db.rawQuery("select Max(version) from search_key where app_key=?" +
                " and is_small=?", new String[]{AppState.userId, String.valueOf(isSmall)});

        int version;
        if (cursor.moveToFirst())
        {
            version = cursor.getInt(0);
        } else
        {
            version = 0;
        }
        cursor.close();

        return version;
    }

    public void savePlayRecord(ResourceRecord recordData, String ouid, int userVersion)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();

        ContentValues values = new ContentValues();
        values.put("id", recordData.id);
        values.put("name", recordData.name);
        values.put("h_cover", recordData.coverH);
        values.put("v_cover", recordData.coverV);
        values.put("episode_all", recordData.episodeAll);
        values.put("episode_now", recordData.episodeNow);
        values.put("display_tp", recordData.displayTp);
        values.put("publish_time", recordData.publishTime);
        values.put("screen_time", recordData.screenTime);
        values.put("update_desc", recordData.updateDesc);
        values.put("state", recordData.state);
        values.put("ended", recordData.ended);
        values.put("category_id", recordData.categoryId);
        values.put("video_episode_id", recordData.videoEpisodeId);
        values.put("episode_record", recordData.episodeRecord);
        values.put("remain_time", recordData.remainTime);
        values.put("record_time", recordData.recordTime);

        values.put("ver", userVersion);
        values.put("uid", ouid);

        // replace acts as insert-or-replace on the id primary key, so a new report for the same
        // resource overwrites its old row. ver and uid come from the arguments, not from the
        // record.
        db.replace("play_record", null, values);
    }

    public ResourceRecord[] getPlayRecordsOfOtherUsers(String uid)
    {
        // SQL != never matches NULL, so rows with no uid are excluded as well.
        String selection = "uid!=?";
        String[] selectionArgs = new String[]{uid};
        return queryPlayRecords(selection, selectionArgs);
    }

    public ResourceRecord[] getAllPlayRecords()
    {
        String selection = null;
        String[] selectionArgs = null;
        return queryPlayRecords(selection, selectionArgs);
    }

    private ResourceRecord[] queryPlayRecords(String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        // Reads all columns, newest record_time first; rows from every uid are included unless
        // selection narrows them.
        Cursor cursor = db.query("play_record", null, selection, selectionArgs, null,
                null, "record_time desc");

        // The array is sized by getCount, so each row fills the next slot in query order.
        ResourceRecord[] result = new ResourceRecord[cursor.getCount()];
        int i = 0;

        int indexId = cursor.getColumnIndex("id");
        int indexName = cursor.getColumnIndex("name");
        int indexHcover = cursor.getColumnIndex("h_cover");
        int indexVcover = cursor.getColumnIndex("v_cover");
        int indexEpisodeAll = cursor.getColumnIndex("episode_all");
        int indexEpisodeNow = cursor.getColumnIndex("episode_now");
        int indexDisplayTp = cursor.getColumnIndex("display_tp");
        int indexPublishTime = cursor.getColumnIndex("publish_time");
        int indexScreenTime = cursor.getColumnIndex("screen_time");
        int indexUpdateDesc = cursor.getColumnIndex("update_desc");
        int indexState = cursor.getColumnIndex("state");
        int indexEnded = cursor.getColumnIndex("ended");
        int indexCategoryId = cursor.getColumnIndex("category_id");
        int indexVideoEpisodeId = cursor.getColumnIndex("video_episode_id");
        int indexEpisodeRecord = cursor.getColumnIndex("episode_record");
        int indexRemainTime = cursor.getColumnIndex("remain_time");
        int indexRecordTime = cursor.getColumnIndex("record_time");


        while (cursor.moveToNext())
        {
            // director and cast are not columns of play_record, so they keep the record's empty
            // defaults.
            ResourceRecord record = new ResourceRecord();
            record.id = cursor.getInt(indexId);
            record.name = cursor.getString(indexName);
            record.coverH = cursor.getString(indexHcover);
            record.coverV = cursor.getString(indexVcover);
            record.episodeAll = cursor.getInt(indexEpisodeAll);
            record.episodeNow = cursor.getString(indexEpisodeNow);
            record.displayTp = cursor.getInt(indexDisplayTp);
            record.publishTime = cursor.getInt(indexPublishTime);
            record.screenTime = cursor.getInt(indexScreenTime);
            record.updateDesc = cursor.getString(indexUpdateDesc);
            record.state = cursor.getInt(indexState);
            record.ended = cursor.getInt(indexEnded);
            record.categoryId = cursor.getInt(indexCategoryId);
            record.videoEpisodeId = cursor.getInt(indexVideoEpisodeId);
            record.episodeRecord = cursor.getString(indexEpisodeRecord);
            record.remainTime = cursor.getInt(indexRemainTime);
            record.recordTime = cursor.getInt(indexRecordTime);

            result[i] = record;
            i++;
        }
        cursor.close();

        return result;
    }


    public void deletePlayRecords(long[] ids)
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        String where = "id=?";
        String[] whereValue;
        // Runs one delete per id; an empty array deletes nothing, and ids with no row are simply
        // ignored.
        for (long id : ids)
        {
            whereValue = new String[]{String.valueOf(id)};
            db.delete("play_record", where, whereValue);
        }
    }

    public void clearPlayRecords()
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        // Clears play records for every uid.
        db.delete("play_record", null, null);
    }

    public int getMaxRecordVersion()
    {
        SQLiteDatabase db = ResourceDatabase.getDatabase();
        // Returns the highest ver across all stored records regardless of uid; an empty table
        // gives a NULL maximum in the single result row.
        Cursor cursor = db.rawQuery("select Max(ver) from play_record", null);

        int version;
        if (cursor.moveToFirst())
        {
            version = cursor.getInt(0);
        } else
        {
            version = 0;
        }
        cursor.close();

        return version;
    }
}
