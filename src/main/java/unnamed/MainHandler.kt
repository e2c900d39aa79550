/*
 * Posts runnables to a Handler on the main looper, at once or after delayMs; SafeRunnable and
 * BaseTask are plain Runnable markers.
 */
package unnamed

import android.os.Handler
import android.os.Looper

interface SafeRunnable : Runnable

abstract class BaseTask : SafeRunnable

/** Runs tasks on the main thread. */
object MainHandler {
    private val handler = Handler(Looper.getMainLooper())

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun postDelayed(task: Runnable, delayMs: Long) {
        handler.postDelayed(task, delayMs)
    }
}

typealias MainThreadHelper = MainHandler
