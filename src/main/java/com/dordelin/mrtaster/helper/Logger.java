package com.dordelin.mrtaster.helper;

import android.util.Log;

import com.dordelin.mrtaster.BuildConfig;

/**
 * Debug logging that is written only in debug builds.
 */
public class Logger {

    public static void dd(String tag, String message) {
        if (BuildConfig.DEBUG) Log.d(tag, message);
    }
}
