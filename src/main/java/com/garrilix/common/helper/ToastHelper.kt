/*
 * Shows toasts through the application context and skips null or empty messages; showToast and
 * showShort are short-toast aliases of show.
 */
package com.garrilix.common.helper

import android.widget.Toast
import com.garrilix.common.app.TrackConfig

object ToastHelper {

    fun show(msg: String?, long: Boolean = false) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(TrackConfig.appContext, msg, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showToast(msg: String?) = show(msg)

    fun showShort(msg: String?) = show(msg)
}
