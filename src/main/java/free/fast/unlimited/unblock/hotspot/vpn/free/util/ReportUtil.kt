package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.BaseActivity
import rx.Observable
import rx.Subscription
import rx.functions.Action1

/**
 * Connection reports, logged as analytics events.
 */
object ReportUtil {
    fun report(code: Int) {
        App.getInstance().analytics.logEvent("Report", Bundle().apply { putInt("code", code) })
    }

    /**
     * The session is named by the host of the current server; empty when there is none.
     */
    fun currentSession(): String = BaseActivity.currentServer?.hostName ?: ""

    /**
     * No scheduler is set, so the event is logged on the subscribing thread when subscribe is
     * called. Any exception goes to onError.
     */
    fun reportSession(session: String, time: Long, onNext: Action1<String>, onError: Action1<Throwable>): Subscription =
            Observable.fromCallable {
                App.getInstance().analytics.logEvent("Session", Bundle().apply {
                    putString("session", session)
                    putLong("since", time)
                })
                // The session string is the emitted value, so onNext gets back the session it
                // logged.
                session
            }.subscribe(onNext, onError)
}

// The bundles the connect flow's events are logged with.
fun FirebaseAnalytics.connectFlowBundle(): Bundle? = Bundle()

fun FirebaseAnalytics.connectStatsBundle(): Bundle? = Bundle()
