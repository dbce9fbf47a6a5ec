/*
 * Stand-in for the parts of Anko (org.jetbrains.anko) that the app calls: Maven Central does not
 * serve Anko here. startActivity puts each pair as an extra, doAsync runs its task on a background
 * thread, and the view properties set backgrounds and text colours.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

inline fun <reified T : android.app.Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    params.forEach { (key, value) ->
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    startActivity(intent)
}

/**
 * This keeps the receiver strongly, whereas Anko keeps only a WeakReference to it.
 */
class AnkoAsyncContext<T>(val receiver: T)

@PublishedApi
internal val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            // Without a handler the error fails the Future; Anko's doAsync swallows it instead.
            exceptionHandler?.invoke(t) ?: throw t
        }
    }
}

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var View.backgroundColorResource: Int
    get() = noGetter()
    set(colorId) = setBackgroundColor(context.resources.getColor(colorId))

var View.backgroundResource: Int
    get() = noGetter()
    set(resource) = setBackgroundResource(resource)

var TextView.textColor: Int
    get() = noGetter()
    set(color) = setTextColor(color)
