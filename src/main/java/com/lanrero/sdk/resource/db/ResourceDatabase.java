/*
 * Opens the app's search_db SQLite file at schema version 4 and exposes the single writable handle
 * that ResourceDao uses. A fresh install gets all four tables from onCreate. Older files are
 * brought forward by onUpgrade, which splits any version jump into single steps and runs
 * upgradeTo2, upgradeTo3 and upgradeTo4 in order. Each step catches and logs its own SQL errors,
 * so a step that finds a table or column already present does not stop the rest.
 */
package com.lanrero.sdk.resource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanrero.framework.AppContext;

public class ResourceDatabase extends SQLiteOpenHelper
{
    /**
     * Raising this number triggers onUpgrade on existing files, and migrate needs a matching step
     * for the new number, since it only has steps to 2, 3 and 4.
     */
    private static int version = 4;
    /**
     * The database is opened when the class is first used, so AppContext must already hold a
     * context. getWritableDatabase is where onCreate or onUpgrade runs.
     */
    private static SQLiteDatabase database = new ResourceDatabase(AppContext.getContext(),
            "search_db", version).getWritableDatabase();

    public static SQLiteDatabase getDatabase()
    {
        return database;
    }

    private ResourceDatabase(Context context, String name, int version)
    {
        this(context, name, null, version);
    }

    private ResourceDatabase(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // onCreate builds the latest schema directly, so these definitions must stay in step with
        // what the upgrade chain produces.
        db.execSQL("create table search_record (" +
                "id integer primary key autoincrement," +
                "search_key text, " +
                "is_small integer, " +
                "search_time integer)");
        db.execSQL("create table search_key (" +
                "id integer primary key autoincrement," +
                "name text, " +
                "pinyin text, " +
                "short_pinyin text, " +
                "version integer, " +
                "is_small integer, " +
                "app_key text)");
        db.execSQL("create table play_record(" +
                "id integer primary key, " +
                "name text, " +
                "h_cover text, " +
                "v_cover text, " +
                "episode_all integer, " +
                "episode_now text, " +
                "display_tp integer, " +
                "publish_time integer, " +
                "screen_time integer, " +
                "update_desc text, " +
                "state integer, " +
                "ended integer, " +
                "category_id integer, " +
                "video_episode_id integer, " +
                "episode_record text, " +
                "remain_time integer, " +
                "record_time integer, " +
                "ver integer, " +
                "uid text)");
        //作品草稿
        db.execSQL("create table works_drafts(" +
                "id integer primary key, " +
                "name text, " +//视频名字
                "summary text, " +//视频简述
                "type integer, " +
                "local_video_path text, " +//本地视频地址
                "local_video_cover text, " +//本地视频封面
                "local_video_duration integer, " +//本地视频时长
                "category_id integer, " +//分类id
                "category_name text, " +//分类名
                "label_star_id integer, " +//明星id
                "label_star_name text, " +//明星名
                "label_video_id integer, " +//影视剧id
                "label_video_name text, " +//影视剧名
                "label_custom_a text, " +//自定义标签A
                "label_custom_b text, " +//自定义标签B
                "create_time integer, " +//创建时间
                "uid text)");//用户ID
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        migrate(db, oldVersion, newVersion);
    }

    private void migrate(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A downgrade or an equal version does nothing here.
        if (newVersion > oldVersion)
        {
            // For example, 1 to 4 becomes migrate(1,3) then migrate(3,4), and migrate(1,3) becomes
            // migrate(1,2) then migrate(2,3), so the steps to 2, 3 and 4 run in that order.
            if (oldVersion + 1 == newVersion)
            {
                if (newVersion == 2)
                {
                    upgradeTo2(db);
                } else if (newVersion == 3)
                {
                    upgradeTo3(db);
                } else if (newVersion == 4)
                {
                    upgradeTo4(db);
                }
            } else
            {
                migrate(db, oldVersion, newVersion - 1);
                migrate(db, newVersion - 1, newVersion);
            }
        }
    }

    private void upgradeTo2(SQLiteDatabase db)
    {
        try
        {
            // If the table already exists, the exception is logged and play_record is still
            // attempted below.
            db.execSQL("create table search_key (" +
                    "id integer primary key autoincrement," +
                    "name text, " +
                    "pinyin text, " +
                    "short_pinyin text, " +
                    "version integer, " +
                    "is_small integer, " +
                    "app_key text)");
        } catch (Exception e)
        {
            Log.d("ResourceDatabase", "onUpgrade1: " + e);
        }

        try
        {
            db.execSQL("create table play_record(" +
                    "id integer primary key, " +
                    "name text, " +
                    "h_cover text, " +
                    "v_cover text, " +
                    "episode_all integer, " +
                    "episode_now text, " +
                    "display_tp integer, " +
                    "publish_time integer, " +
                    "screen_time integer, " +
                    "update_desc text, " +
                    "state integer, " +
                    "ended integer, " +
                    "category_id integer, " +
                    "video_episode_id integer, " +
                    "episode_record text, " +
                    "remain_time integer, " +
                    "record_time integer, " +
                    "ver integer, " +
                    "uid text)");
        } catch (Exception e)
        {
            Log.d("ResourceDatabase", "onUpgrade2: " + e);
        }
    }

    private void upgradeTo3(SQLiteDatabase db)
    {
        try
        {
            // Existing search history rows get is_small 0 through the column default.
            String sql = "alter table search_record " +
                    "add column is_small INTEGER not null default 0";
            db.execSQL(sql);
        } catch (Exception e)
        {
            Log.d("ResourceDatabase", "upgrade2_3: " + e);
        }
        try
        {
            // search_key as created by upgradeTo2 or onCreate already has is_small, so on such
            // files this alter throws and is only logged.
            String sql = "alter table search_key " +
                    "add column is_small INTEGER not null default 0";
            db.execSQL(sql);
        } catch (Exception e)
        {
            Log.d("ResourceDatabase", "upgrade2_3: " + e);
        }
    }

    private void upgradeTo4(SQLiteDatabase db)
    {
        try
        {
            // Uses the same definition as onCreate; a failure is logged rather than aborting the
            // upgrade.
            db.execSQL("create table works_drafts(" +
                    "id integer primary key, " +
                    "name text, " +//视频名字
                    "summary text, " +//视频简述
                    "type integer, " +
                    "local_video_path text, " +//本地视频地址
                    "local_video_cover text, " +//本地视频封面
                    "local_video_duration integer, " +//本地视频时长
                    "category_id integer, " +//分类id
                    "category_name text, " +//分类名
                    "label_star_id integer, " +//明星id
                    "label_star_name text, " +//明星名
                    "label_video_id integer, " +//影视剧id
                    "label_video_name text, " +//影视剧名
                    "label_custom_a text, " +//自定义标签A
                    "label_custom_b text, " +//自定义标签B
                    "create_time integer, " +//创建时间
                    "uid text)");//用户ID
            Log.d("ResourceDatabase", "upgrade3_4: success");
        } catch (Exception e)
        {
            Log.d("ResourceDatabase", "upgrade3_4: " + e);
        }
    }
}
