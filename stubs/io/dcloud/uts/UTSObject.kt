// Stand-in for uni-app's UTS runtime (io.dcloud.uts): the types and helpers that UTS plugins
// compiled to Kotlin call.
package io.dcloud.uts

import android.app.Application
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Base of the objects a UTS plugin hands to JS. */
open class UTSObject

/** A UTS object literal; get(name) reads the property of that name. */
open class UTSJSONObject : UTSObject() {
    open operator fun get(name: String): Any? {
        val getter = "get" + name.replaceFirstChar { it.uppercaseChar() }
        return javaClass.methods.firstOrNull { it.name == getter && it.parameterCount == 0 }?.invoke(this)
    }
}

/** Marks a property that JSON never leaves null. */
annotation class JsonNotNull

/** UTS's Map, a HashMap on Android. */
open class Map<K, V> : java.util.HashMap<K, V>()

/** A JS function handed to a UTS plugin. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

/** Android access for UTS plugins; the host sets the application at start. */
object UTSAndroid {
    @JvmField
    var application: Application? = null

    fun getAppContext(): Context? = application
}

/** A JS promise: it settles with the block's result or error. */
class UTSPromise<T> internal constructor(internal val deferred: Deferred<T>)

fun <T> wrapUTSPromise(block: suspend () -> T): UTSPromise<T> =
    UTSPromise(CoroutineScope(Dispatchers.Unconfined).async { block() })

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred
