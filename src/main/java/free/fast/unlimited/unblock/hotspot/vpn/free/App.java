/*
 * Sets up process-wide services when the Android application starts and exposes the running
 * instance through a static accessor. Multidex is installed in attachBaseContext before onCreate;
 * onCreate then sets up crash reporting, routes Timber logs into it, initializes Firebase, ads and
 * analytics, publishes the instance, resets billing and fetches remote config. The Analytics
 * tracker is built lazily, and an Rx subscription kept in a public field is released on
 * termination.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import rx.Subscription;

import free.fast.unlimited.unblock.hotspot.vpn.free.ad.AdUtilsKt;
import free.fast.unlimited.unblock.hotspot.vpn.free.crashlytics.CrashlyticsTree;
import free.fast.unlimited.unblock.hotspot.vpn.free.util.IDProvider;
import free.fast.unlimited.unblock.hotspot.vpn.free.util.RemoteConfigHelper;
import free.fast.unlimited.unblock.hotspot.vpn.free.util.SubscriptionManager;

import timber.log.Timber;

public class App extends Application {

    private static App instance;

    public Subscription subscription;
    public FirebaseAnalytics analytics;
    private Tracker tracker;

    static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // instance method can call into it.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics);
        // The tree forwards to this Crashlytics instance's core, so Fabric must be set up with it
        // first.
        Timber.plant(new CrashlyticsTree(crashlytics.core));

        FirebaseApp.initializeApp(this);
        AdUtilsKt.initAd(this, IDProvider.adMobAppId());

        analytics = FirebaseAnalytics.getInstance(this);

        // getInstance returns null until this line runs, so the initialization calls above cannot
        // rely on it.
        instance = this;
        SubscriptionManager.resetBilling();

        RemoteConfigHelper.fetchRemoteConfig();
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns the cached one.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(IDProvider.googleAnalytics());
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static App getInstance() {
        return instance;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        SubscriptionManager.destroyAds();
        releaseSubscription();
    }

    public void releaseSubscription() {
        // The field is cleared only when the subscription was still active; one that is already
        // unsubscribed stays referenced.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }


}
