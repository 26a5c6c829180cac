package com.android.app.open.util;

import android.util.Log;

/**
 * Debug log of the wallpaper library.
 */
public class OpenLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
