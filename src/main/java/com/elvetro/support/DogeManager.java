/*
 * Keeps one shared DogeManager that loads the native player library, opens a SQLite table holding
 * one JSON text per video id, resolves an app-specific external directory, and tracks which
 * Activity owns each registered player. Most static entry points go through getInstance, so the
 * first call with any Context builds the instance from that Context's application context. The
 * Activity hooks (onPause, onResume, onDestroy, onBackPressed) find players by Activity identity
 * in activityByPlayer and forward the call. Registration, pause, resume and release each run on a
 * new background thread; back handling runs on the caller's thread. Every access to the map
 * synchronizes on the map itself.
 */
package com.elvetro.support;

import app.player.NetworkChangeCallback;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DogeManager {

    /**
     * Assigned in getInstance before the constructor runs; the constructor reads it to get the
     * ConnectivityManager, so that order must be kept.
     */
    public static Context appContext;
    public volatile static DogeManager instance = null;
    /**
     * Player-to-Activity ownership. Every reader and writer locks on this map, and lookups compare
     * entries by reference (==).
     */
    public final static Map<DogeMediaPlayer, Activity> activityByPlayer = new HashMap<>();
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;

    /**
     * Static and overwritten by each construction; getDirectory and getElveTroDirectory return
     * whatever the last constructor stored.
     */
    public static String directory;

    class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // videoId is the primary key, so there is at most one row per video, and saveVideoInfo
            // relies on this for its insert-or-update choice. The data column holds the JSON text
            // that readDownloadList parses.
            String base_info = "create table DOGE_VIDEO (videoId text primary key, data text)";
            db.execSQL(base_info);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }

    public static void DogeInit(Context context) {
        getInstance(context);
    }

    /**
     * Lazily creates the singleton. Any Context works, because only its application context is
     * kept and passed to the constructor.
     */
    public static DogeManager getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            synchronized (DogeManager.class) {
                instance = new DogeManager(appContext);
            }
        }
        return instance;
    }

    /**
     * The native "dogeplayer" library is loaded first. Opening the writable database creates
     * ElveTro.db and its table on first run.
     */
    public DogeManager(Context context) {
        // A missing native library is logged, and construction carries on with the database and
        // directory setup.
        try { System.loadLibrary("dogeplayer"); } catch (UnsatisfiedLinkError e) { Log.w("ElveTroPlayer", "no native dogeplayer: " + e); }
        DogeInfoManager.getInstance(context);
        dbHelper = new DatabaseHelper(context, "ElveTro.db", null, 1);
        database = dbHelper.getWritableDatabase();
        directory = context.getExternalFilesDir("ElveTro").getAbsolutePath();

        // NetworkRequest and requestNetwork need API 21. On older releases no network callback is
        // registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkRequest networkRequest = new NetworkRequest.Builder().build();
                connMgr.requestNetwork(networkRequest, new NetworkChangeCallback(this));
            }
        }
    }

    public final String getDirectory() {
        return directory;
    }

    public static String getElveTroDirectory(Context context) {
        return getInstance(context).getDirectory();
    }

    /*
     *   数据库
     * */
    public static String readDownloadList(Context context) {
        // "where 1" matches every row. Each row's JSON is cut down to seven fields. For example, a
        // row whose data lacks "size" throws, and the whole call then returns "" instead of a
        // partial list.
        Cursor cursor = getInstance(context).database.rawQuery("select * from DOGE_VIDEO where 1", null, null);
        JSONArray array = new JSONArray();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String videoinfo = cursor.getString(cursor.getColumnIndex("data"));
                    // Rows with an empty data string are skipped. A null data value throws on this
                    // call and is handled by the catch below.
                    if (videoinfo.isEmpty()) {
                        continue;
                    }
                    JSONObject object = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
                    JSONObject json = new JSONObject();
                    json.put("downloaded", object.getBoolean("downloaded"));
                    json.put("userid", object.getString("userid"));
                    json.put("vcode", object.getString("vcode"));
                    json.put("vtype", object.getInt("vtype"));
                    json.put("videoname", object.getString("videoname"));
                    json.put("progress", object.getLong("progress"));
                    json.put("size", object.getLong("size"));

                    array.put(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                return "";
            }
        }
        cursor.close();
        return array.toString();
    }

    public static String readVideoInfo(Context context, String videoId) {
        Cursor cursor = getInstance(context).database.rawQuery("select * from DOGE_VIDEO where videoId = ?", new String[]{videoId}, null);
        String s = null;
        // Returns null when no row exists for videoId. Otherwise it returns the stored text
        // unparsed.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            s = cursor.getString(cursor.getColumnIndex("data"));
        }
        cursor.close();
        return s;
    }

    /**
     * A null s deletes the row. Otherwise it probes for the key and then inserts or updates. For
     * example, saving "v1" twice inserts once and then overwrites data.
     */
    public static void saveVideoInfo(Context context, String videoId, String s) {
        DogeManager manager = getInstance(context);
        if (s != null) {
            Cursor cursor = manager.database.rawQuery("select * from DOGE_VIDEO where videoId = ?", new String[]{videoId}, null);
            if (cursor.getCount() == 0) {
                manager.database.execSQL("insert into DOGE_VIDEO (videoId, data) values(?,?)", new String[]{videoId, s});
            } else {
                manager.database.execSQL("update DOGE_VIDEO set data = ? where videoId = ?", new String[]{s, videoId});
            }
            cursor.close();
        } else {
            manager.database.execSQL("delete from DOGE_VIDEO where videoId = ?", new String[]{videoId});
        }
    }

    /*
     *   播放器注册处理
     * */
    public static void addPlayer(Activity activity, DogeMediaPlayer player) {
        getInstance(activity).registerPlayer(activity, player);
    }

    /**
     * Linear scan by identity. Returns null for an unknown player, or for one whose background
     * registration has not run yet.
     */
    public final Activity getActivity(DogeMediaPlayer dp) {
        synchronized (activityByPlayer) {
            for (Map.Entry<DogeMediaPlayer, Activity> entry : activityByPlayer.entrySet()) {
                if (entry.getKey() == dp) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static Activity getActivityByMediaPlayer(Context context, DogeMediaPlayer dp) {
        return getInstance(context).getActivity(dp);
    }

    /**
     * Passes true to every registered player, whatever its Activity.
     */
    public final void notifyNetworkChanged() {
        synchronized (activityByPlayer) {
            for (Map.Entry<DogeMediaPlayer, Activity> entry : activityByPlayer.entrySet()) {
                entry.getKey().onNetworkChanged(true);
            }
        }
    }

    public static void notifyNetworkChanged(DogeManager manager) {
        manager.notifyNetworkChanged();
    }

    /**
     * The put runs on a new thread, so the mapping is not visible to getActivity or
     * handleBackPressed until that thread gets the lock. Registering the same player again
     * replaces its Activity.
     */
    public final void registerPlayer(Activity activity, DogeMediaPlayer player) {
        new Thread("cycle") {
            @Override
            public void run() {
                synchronized (activityByPlayer) {
                    activityByPlayer.put(player, activity);
                }
            }
        }.start();
    }

    public static boolean onBackPressed(Activity activity) {
        return getInstance(activity).handleBackPressed(activity);
    }

    /**
     * Does not stop at the first true. Every player of this Activity receives onBackPressed, and
     * the result is true if any of them returned true.
     */
    public final boolean handleBackPressed(Activity activity) {
        boolean ret = false;
        synchronized (activityByPlayer) {
            for (Map.Entry<DogeMediaPlayer, Activity> entry : activityByPlayer.entrySet()) {
                if (entry.getValue() == activity && entry.getKey().onBackPressed()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static void onDestroy(Activity activity) {
        getInstance(activity).releasePlayers(activity);
    }

    public final void releasePlayers(Activity activity) {
        new Thread("cycle") {
            @Override
            public void run() {
                synchronized (activityByPlayer) {
                    // Uses the explicit iterator so matching entries can be removed during the
                    // loop without a ConcurrentModificationException.
                    for (Iterator<Map.Entry<DogeMediaPlayer, Activity>> it = activityByPlayer.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<DogeMediaPlayer, Activity> entry = it.next();
                        if (entry.getValue() == activity) {
                            // Each player is released while the map lock is held, before its entry
                            // is cleared and removed.
                            entry.getKey().release();
                            entry.setValue(null);
                            it.remove();
                        }
                    }
                }
            }
        }.start();
    }

    public static void onPause(Activity activity) {
        getInstance(activity).pausePlayers(activity);
    }

    public final void pausePlayers(Activity activity) {
        new Thread("cycle") {
            @Override
            public void run() {
                synchronized (activityByPlayer) {
                    for (Map.Entry<DogeMediaPlayer, Activity> entry : activityByPlayer.entrySet()) {
                        if (entry.getValue() == activity) {
                            // Forwards pause(true) to each player owned by this Activity.
                            // resumePlayers below mirrors this with resume(true).
                            entry.getKey().pause(true);
                        }
                    }
                }
            }
        }.start();
    }

    public static void onResume(Activity activity) {
        getInstance(activity).resumePlayers(activity);
    }

    public final void resumePlayers(Activity activity) {
        new Thread("cycle") {
            @Override
            public void run() {
                synchronized (activityByPlayer) {
                    for (Map.Entry<DogeMediaPlayer, Activity> entry : activityByPlayer.entrySet()) {
                        if (entry.getValue() == activity) {
                            entry.getKey().resume(true);
                        }
                    }
                }
            }
        }.start();
    }
}
