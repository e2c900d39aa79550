/*
 * Debug logging passed straight to Log.d; LogUtil is an alias.
 */
package unnamed

import android.util.Log

object LogUtils {
    fun d(tag: String?, msg: String) {
        Log.d(tag, msg)
    }
}

typealias LogUtil = LogUtils
