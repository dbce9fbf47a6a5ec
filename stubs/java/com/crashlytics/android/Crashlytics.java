/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which Maven Central does not serve
 * here: a Fabric kit that holds its CrashlyticsCore, which writes to android.util.Log.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core = new CrashlyticsCore();
}
