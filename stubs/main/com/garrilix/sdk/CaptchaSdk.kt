/*
 * Stand-in for the captcha SDK: no captcha service here, so it reports that the captcha could not
 * be shown (null); the flow stays where it is.
 */
package com.garrilix.sdk

import android.app.Activity
import unnamed.MainHandler

object CaptchaSdk {
    /** Shows captcha captchaId in mode; answers the validate token, here always null. */
    fun show(activity: Activity, captchaId: String?, mode: Int?, callback: (String?) -> Unit) {
        MainHandler.post { callback(null) }
    }
}
