/*
 * Shows a centered XPopup before an ad and runs the caller's callback when it goes. show reads the
 * stay time and calls back at once when it is zero. onShow schedules the timed dismiss on the main
 * handler, and onDismiss runs the callback.
 */
package com.garrilix.common.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AppConfigManager
import unnamed.MainHandler

/**
 * The page shown before an ad: it stays for the config's guoduye_time seconds, then goes and
 * calls onGoneListener.
 */
@SuppressLint("ViewConstructor")
class ADTransitionDialog(
    context: Context,
    private val onGoneListener: () -> Unit,
    private val text: String? = null
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_ad_transition
    }

    override fun onCreate() {
        super.onCreate()
        if (!text.isNullOrEmpty()) {
            // A null or empty text keeps the layout's own text.
            popupImplView.findViewById<TextView>(R.id.common_ad_transition_text).text = text
        }
    }

    override fun onShow() {
        super.onShow()
        // The isShow check skips the timed dismiss when the popup has already gone, for example
        // closed earlier.
        MainHandler.postDelayed({ if (isShow) dismiss() }, stayMillis())
    }

    override fun onDismiss() {
        super.onDismiss()
        // Every dismiss, timed or not, runs the callback.
        onGoneListener()
    }

    companion object {
        /**
         * Converts seconds to milliseconds: a guoduye_time of "1.5" gives 1500, and a missing or
         * non-numeric value gives 0.
         */
        private fun stayMillis(): Long =
            ((AppConfigManager.getConfig().guoduye_time?.toFloatOrNull() ?: 0f) * 1000).toLong()

        /** With no stay time the callback runs at once and nothing shows. */
        fun show(activity: Activity?, text: String? = null, callback: () -> Unit) {
            // A null activity drops the callback as well, so the caller's next step never runs.
            activity ?: return
            if (stayMillis() <= 0) {
                callback()
                return
            }
            XPopup.Builder(activity).asCustom(ADTransitionDialog(activity, callback, text)).show()
        }
    }
}
