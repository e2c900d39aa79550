/*
 * Forwards every broadcast it receives to the one callback set, ignoring the intent; broadcasts
 * before setCallback are dropped.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Tells its callback of each connectivity broadcast. */
class NetworkChangeReceiver : BroadcastReceiver() {
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        callback?.invoke()
    }
}
