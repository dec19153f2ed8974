package com.qiyukf.basesdk.log;

import android.util.Log;

/**
 * Stand-in for the Qiyu base SDK's logger (not served by any registry): writes to android.util.Log.
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
