/*
 * Stand-in for AndroidAutoSize's LogUtils (not served by any registry): the library's log helper,
 * writing under its "AndroidAutoSize" tag.
 */
package me.jessyan.autosize.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "AndroidAutoSize";

    private LogUtils() {
    }

    public static void e(String message) {
        // Always logs; the library's e() writes only when its debug switch is on.
        Log.e(TAG, message);
    }
}
