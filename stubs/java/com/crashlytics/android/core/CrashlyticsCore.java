/*
 * Stand-in for CrashlyticsCore (com.crashlytics.android.core), which Maven Central does not serve
 * here. With no crash server, log lines and exceptions go to android.util.Log.
 */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final String TAG = "CrashlyticsCore";

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }

    public void logException(Throwable throwable) {
        if (throwable != null) Log.e(TAG, "Non-fatal exception", throwable);
    }
}
