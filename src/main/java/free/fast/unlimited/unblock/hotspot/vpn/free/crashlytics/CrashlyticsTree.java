/*
 * Timber tree that forwards log calls to the Crashlytics core it is given. VERBOSE and DEBUG
 * messages are dropped, every other message is logged with its priority and tag, and any attached
 * throwable is also reported as an exception.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.crashlytics;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import timber.log.Timber;

public final class CrashlyticsTree extends Timber.Tree {
    private final CrashlyticsCore core;

    public CrashlyticsTree(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        // Filtering here keeps low-priority logs out of the crash log while Timber still calls
        // every planted tree.
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return;
        }

        // The message is logged before the exception, so it already appears in the log when the
        // exception is recorded.
        core.log(priority, tag ,message);

        if (t != null) {
            core.logException(t);
        }

    }
}
