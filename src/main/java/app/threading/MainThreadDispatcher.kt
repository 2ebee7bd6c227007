/*
 * Builds a coroutine dispatcher on the main looper, preferring an asynchronous handler. The
 * dispatcher is created once, when the object is first used, and createMainHandler picks how to
 * build the handler from the API level.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadDispatcher {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainDispatcher: HandlerDispatcher? =
            runCatching {
                createMainHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
            }.getOrNull()

    @JvmStatic
    fun createMainHandler(looper: Looper, async: Boolean): Handler {
        if (!async) {
            return Handler(looper)
        }

        val isAsync = true

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Async handlers were introduced in API 28
            Handler::class.java
                    .getDeclaredMethod("createAsync",
                            Looper::class.java)
                    .invoke(null, looper) as Handler
        } else {
            try {
                // Below API 28 the three-argument constructor is looked up by reflection; only
                // NoSuchMethodException falls back to a plain handler, and other reflection errors
                // propagate.
                Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType,
                ).newInstance(looper, null, isAsync)
            } catch (e: NoSuchMethodException) {
                // Constructor not available: fall back to a sync handler.
                Handler(looper)
            }
        }
    }
}
