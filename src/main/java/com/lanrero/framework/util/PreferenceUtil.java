/*
 * Reads and writes string, boolean and int values in named private SharedPreferences files. Each
 * call locks on the interned string of the file name plus key, so calls for the same pair run one
 * at a time. Writes use commit, which blocks until the data is written and returns whether it
 * succeeded.
 */
package com.lanrero.framework.util;

import android.content.Context;

import com.lanrero.framework.AppContext;

public class PreferenceUtil {
    /**
     * SharedPreferences写入
     */
    public static boolean putString2(String file, String key, String value) {
        // intern yields one shared String object per text, so it can serve as a lock across calls.
        // The joined text is the only key: file "a" with key "bc" and file "ab" with key "c" share
        // the lock "abc".
        synchronized ((file + key).intern()) {
            return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }

    public static String getString2(String file, String key, String def) {
        synchronized ((file + key).intern()) {
            // def is returned when the key is absent; a key stored with another type makes
            // SharedPreferences throw ClassCastException.
            return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
        }
    }

    public static boolean putBoolean2(String file, String key, boolean value) {
        synchronized ((file + key).intern()) {
            return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
        }
    }

    public static boolean getBoolean2(String file, String key, boolean def) {
        synchronized ((file + key).intern()) {
            return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
        }
    }

    public static boolean putInt2(String file, String key, int value) {
        synchronized ((file + key).intern()) {
            // commit returns false if the write to storage fails.
            return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
        }
    }

    public static int getInt2(String file, String key, int def) {
        synchronized ((file + key).intern()) {
            return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
        }
    }

}
