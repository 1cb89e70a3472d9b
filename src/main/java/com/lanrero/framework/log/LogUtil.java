/*
 * Writes a fixed debug line under the QfLog tag on each call.
 */
package com.lanrero.framework.log;

import android.util.Log;

public class LogUtil {



    public static   void debug(String info){
        Log.d("QfLog", "d: ");
    }
}
