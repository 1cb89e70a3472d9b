/*
 * Keeps string values by key in a SQLite table, stamping each row with the write time in seconds.
 * One shared instance is created when the class initializes. Its constructor opens a writable
 * database through a lazily built helper and then deletes rows older than two days, so expiry runs
 * once per process. getValue and putValue both use that single database handle, and putValue looks
 * the key up first to choose between insert and update.
 */
package com.lanrero.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrero.framework.AppContext;

/**
 * 实现HTTP缓存机制
 * 本类仅用于保存缓存记录，便于查询使用
 */
public class HttpCacheStore {
    /**
     * Built during class initialization, so AppContext.getContext() must already return a usable
     * context the first time this class is touched.
     */
    private static HttpCacheStore instance = new HttpCacheStore();

    private SQLiteDatabase mDatabase;

    private HttpCacheStore() {
        mDatabase = CacheDbHelper.getInstance().getWritableDatabase();
        deleteExpired();
    }

    public static HttpCacheStore getInstance() {
        return instance;
    }

    /**
     * 获取缓存键对应的值
     *
     * @return 不存在的键，返回空字符串
     */
    public String getValue(String key) {
        // Only the first matching row is read. A missing key gives "" rather than null, so callers
        // cannot tell an absent key from an empty stored value.
        Cursor cursor = mDatabase.query(DbKey.TABLE_NAME, new String[]{DbKey.HTTP_VALUE}, DbKey.HTTP_KEY + "=?", new String[]{key}, null, null, null);
        String data = "";
        if (cursor.moveToFirst()) {
            data = cursor.getString(cursor.getColumnIndex(DbKey.HTTP_VALUE));
        }
        cursor.close();
        return data;
    }

    /**
     * 存储缓存键，已存在时更新
     */
    public void putValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(DbKey.HTTP_KEY, key);
        values.put(DbKey.HTTP_VALUE, value);
        // Seconds, not milliseconds, because deleteExpired compares record_time against a cutoff
        // that is also in seconds.
        values.put(DbKey.RECORD_TIME, System.currentTimeMillis() / 1000);

        Cursor cursor = mDatabase.query(DbKey.TABLE_NAME, new String[]{DbKey.HTTP_KEY}
                , DbKey.HTTP_KEY + "=?", new String[]{key}, null, null, null);

        // The key column is not unique in the schema, so this lookup is what prevents duplicate
        // keys. With zero rows it inserts; otherwise it rewrites every row that has the key,
        // including its timestamp.
        if (cursor.getCount() == 0) {
            mDatabase.insert(DbKey.TABLE_NAME, null, values);
        } else {
            mDatabase.update(DbKey.TABLE_NAME, values, DbKey.HTTP_KEY + "=?", new String[]{key});
        }

        cursor.close();
    }

    // 删除两天前的记录
    private void deleteExpired() {
        // Two days is 2*24*60*60 = 172800 seconds. If now is 1,000,000 s, rows with record_time
        // below 827,200 are removed.
        long time = System.currentTimeMillis() / 1000 - 2 * 24 * 60 * 60;
        mDatabase.delete(DbKey.TABLE_NAME, DbKey.RECORD_TIME + "<?", new String[]{String.valueOf(time)});
    }


    private static class CacheDbHelper extends SQLiteOpenHelper {
        private static CacheDbHelper instance;

        /**
         * Creates the helper on first call, using the application context from AppContext.
         */
        public static synchronized CacheDbHelper getInstance() {
            CacheDbHelper cacheDbHelper;
            synchronized (CacheDbHelper.class) {
                if (instance == null) {
                    instance = new CacheDbHelper(AppContext.getContext());
                }
                cacheDbHelper = instance;
            }
            return cacheDbHelper;
        }

        private CacheDbHelper(Context context) {
            // Database file name and schema version 1. onUpgrade is empty, so raising the version
            // would not change the table.
            this(context, "http_cache.db", null, 1);
        }

        private CacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The id column autoincrements. Rows are found by http_key and aged by record_time.
            String sql = "create table " + DbKey.TABLE_NAME + " ( " + DbKey.ID + " integer primary key autoincrement, " + DbKey.HTTP_KEY + " text, "
                    + DbKey.HTTP_VALUE + " integer," + DbKey.RECORD_TIME + " integer);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static class DbKey {
        public static final String TABLE_NAME = "cache_record";
        public static final String ID = "id";
        public static final String HTTP_KEY = "http_key";
        public static final String HTTP_VALUE = "http_value";
        public static final String RECORD_TIME = "record_time";
    }
}
