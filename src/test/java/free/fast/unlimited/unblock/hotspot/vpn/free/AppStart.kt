package free.fast.unlimited.unblock.hotspot.vpn.free

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import free.fast.unlimited.unblock.hotspot.vpn.free.stub.VpnApiServer
import free.fast.unlimited.unblock.hotspot.vpn.free.util.ApiServiceFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start in its host: `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * The VPN API stand-in is started on a local port and the app pointed at it; App is created from
 * the manifest, the launcher activity and each activity it opens are launched and resumed, and the
 * screen left showing is printed and saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // Port 0 lets VpnApiServer pick a free port, and the property points the app's API at it.
        System.setProperty(ApiServiceFactory.API_URL_PROPERTY, "http://127.0.0.1:" + VpnApiServer.start(0))
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // Fifty rounds of a 100 ms real sleep plus a main-looper idle give background requests
            // about five seconds to post their results.
            for (i in 0 until 50) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Only intents with a component are followed. Anything else ends the walk, so the last
            // activity launched is the one drawn.
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
        }
        val view = activity!!.window.decorView
        // Before layout the sizes can be zero, which Bitmap.createBitmap rejects, so each is kept
        // at 1 or more.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("On screen: ${activity.javaClass.name}")
        VpnApiServer.stop()
    }
}
