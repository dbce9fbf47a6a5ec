/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which Maven Central does not serve here.
 * with() starts each kit with the application context and keeps them; there is no crash server, so
 * the kits write to android.util.Log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                for (Kit kit : kits) kit.start(context.getApplicationContext());
                singleton = new Fabric(kits);
                Log.i("Fabric", "started " + kits.length + " kit(s)");
            }
        }
        return singleton;
    }
}
