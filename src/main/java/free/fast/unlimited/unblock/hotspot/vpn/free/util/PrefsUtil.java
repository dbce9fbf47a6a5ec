/*
 * Typed getters and setters over one SharedPreferences file that is opened lazily and cached in a
 * static field, so all callers share one instance. Each value sits under its own string key, and a
 * fixed default is returned when the key is absent. Some setters use commit, which writes
 * synchronously, and the others use apply, which writes asynchronously. A few methods derive
 * values: a connection-success counter, a seven-day rating window and a numeric subscription
 * status built from the subscribed flag, the subscription time and the VIP flag.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PrefsUtil {
    /**
     * Null until the first getPrefs call; from then on the same instance is returned for the life
     * of the process, whatever Context is passed later.
     */
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        // The lock is the Context passed in, so callers holding different Context objects do not
        // exclude each other.
        synchronized (context) {
            if (prefs == null) {
                // MODE_PRIVATE limits access to the file to this app's uid.
                prefs = context.getSharedPreferences("token_shareeee", Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    public static void setConnectedToServer(boolean connected, Context context) {
        // commit writes to disk before returning, so the flag is persisted when the call ends, and
        // the calling thread waits for the write.
        getPrefs(context).edit().putBoolean("x_connect_server", connected).commit();
    }

    public static boolean isSuggest(Context context) {
        return getPrefs(context).getBoolean("suggest", false);
    }

    public static void setSuggest(boolean suggest, Context context) {
        getPrefs(context).edit().putBoolean("suggest", suggest).apply();
    }

    public static String getUpdateTag(Context context) {
        // An empty string, not null, is returned when no tag has been stored.
        return getPrefs(context).getString("update_tag", "");
    }

    public static void setUpdateTag(String tag, Context context) {
        getPrefs(context).edit().putString("update_tag", tag).commit();
    }

    public static boolean isNeedWelcomeNew(Context context) {
        // Defaults to true, so a fresh install reports that the welcome is needed until false is
        // stored.
        return getPrefs(context).getBoolean("need_welcome_new", true);
    }

    public static void setNeedWelcomeNew(boolean status, Context context) {
        getPrefs(context).edit().putBoolean("need_welcome_new", status).apply();
    }

    public static long getDetectWelcomeTime(Context context) {
        // Returns 0 when no time has been stored.
        return getPrefs(context).getLong("detect_welcome_time", 0);
    }

    public static void setDetectWelcomeTime(long detectWelcomeTime, Context context) {
        getPrefs(context).edit().putLong("detect_welcome_time", detectWelcomeTime).apply();
    }

    public static long getOpenFirstTime(Context context) {
        return getPrefs(context).getLong("open_first_time", 0);
    }

    public static void setOpenFirstTime(long openFirstTime, Context context) {
        getPrefs(context).edit().putLong("open_first_time", openFirstTime).apply();
    }

    public static long getOpenTime(Context context) {
        return getPrefs(context).getLong("open_time", 0);
    }

    public static void setOpenTime(long openTime, Context context) {
        getPrefs(context).edit().putLong("open_time", openTime).apply();
    }

    public static void setTrialTime(long trialTime, Context context) {
        getPrefs(context).edit().putLong("trial_time", trialTime).commit();
    }



    public static boolean isAutoConnect(Context context) {
        return getPrefs(context).getBoolean("auto_connect", false);
    }

    public static void setAutoConnect(Context context, boolean autoConnect) {
        getPrefs(context).edit().putBoolean("auto_connect", autoConnect).commit();
    }

    public static boolean isSubscribed(Context context) {
        return getPrefs(context).getBoolean("subscribed", false);
    }

    public static void setSubscribed(Context context, boolean subscribed) {
        getPrefs(context).edit().putBoolean("subscribed", subscribed).apply();
    }

    public static long getSubscriptionTime(Context context) {
        return getPrefs(context).getLong("Subscription_time", 0);
    }

    public static void setSubscriptionTime(Context context, long subscriptionTime) {
        getPrefs(context).edit().putLong("Subscription_time", subscriptionTime).apply();
    }

    public static boolean isBecameVip(Context context) {
        return getPrefs(context).getBoolean("became_vip", false);
    }

    public static void setBecameVip(Context context, boolean becameVip) {
        getPrefs(context).edit().putBoolean("became_vip", becameVip).apply();
    }

    public static int getRecentLocationId(Context context) {
        return getPrefs(context).getInt("recent_location_id", 0);
    }

    public static void setRecentLocationId(Context context, int recentLocationId) {
        getPrefs(context).edit().putInt("recent_location_id", recentLocationId).apply();
    }

    public static boolean isBatteryRequest(Context context) {
        // Defaults to true while the key is unset.
        return getPrefs(context).getBoolean("battery_request", true);
    }

    public static void setBatteryRequest(Context context, boolean batteryRequest) {
        getPrefs(context).edit().putBoolean("battery_request", batteryRequest).apply();
    }

    public static int getConnectionSuccessCount(Context context) {
        return getPrefs(context).getInt("connection_success_count", 0);
    }

    public static void resetConnectionSuccessCount(Context context) {
        setConnectionSuccessCount(context, 0);
    }

    public static void incrementConnectionSuccessCount(Context context) {
        // Reads the stored count and writes back one more; for example, a stored 4 becomes 5.
        setConnectionSuccessCount(context, getConnectionSuccessCount(context) + 1);
    }

    private static void setConnectionSuccessCount(Context context, int connectionSuccessCount) {
        getPrefs(context).edit().putInt("connection_success_count", connectionSuccessCount).apply();
    }

    private static long getRewardedRateTime(Context context) {
        return getPrefs(context).getLong("rewarded_rate_time", 0);
    }

    public static void setRewardedRateTime(Context context, long rewardedRateTime) {
        getPrefs(context).edit().putLong("rewarded_rate_time", rewardedRateTime).apply();
    }

    public static boolean isRatedRecently(Context context) {
        // True while at most seven days have passed since the stored time. For example, a time
        // three days old gives true and one eight days old gives false. With the default of 0 the
        // difference spans the whole epoch, so the result is false.
        return System.currentTimeMillis() - getRewardedRateTime(context) <= TimeUnit.DAYS.toMillis(7);
    }

    public static int getProtocolProfile(Context context) {
        return getPrefs(context).getInt("protocol_profile", 0);
    }

    public static void setProtocolProfile(Context context, int protocolProfile) {
        getPrefs(context).edit().putInt("protocol_profile", protocolProfile).apply();
    }

    public static Set<String> getDisallowedVpnApps(Context context) {
        // The stored set is copied into a new HashSet, so callers can change the result without
        // altering the instance that SharedPreferences holds.
        return new HashSet<>(getPrefs(context).getStringSet("app_disallowed_vpn", new HashSet<String>()));
    }

    public static void setDisallowedVpnApps(Context context, Set<String> disallowedVpnApps) {
        getPrefs(context).edit().putStringSet("app_disallowed_vpn", disallowedVpnApps).apply();
    }

    /**
     * Status codes run from 0 to 4. Subscribed within the last ten days gives 1, and subscribed
     * longer than that gives 3 and sets VIP. Not subscribed with no stored time gives 0. Not
     * subscribed with a stored time gives 4 if VIP was ever set, otherwise 2.
     */
    public static int getSubscriptionStatus(Context context) {
        if (isSubscribed(context)) {
            // For example, a subscription stored eleven days ago exceeds the ten-day limit, so
            // this branch runs.
            if (System.currentTimeMillis() - getSubscriptionTime(context) > TimeUnit.DAYS.toMillis(10)) {
                // Reading the status can store the VIP flag, so after a later unsubscribe the
                // status is 4 instead of 2.
                setBecameVip(context, true);
                return 3;
            }

            return 1;
        }

        // 0 is the getter's default, so it means that no subscription time was ever stored.
        if (getSubscriptionTime(context) == 0) return 0;

        return isBecameVip(context) ? 4 : 2;
    }

    public static boolean isConnectedToServer(Context context) {
        return getPrefs(context).getBoolean("x_connect_server", false);
    }
}
