/*
 * Callback interfaces: the ad ones have empty defaults, DismissListener can be a lambda, and
 * WechatLoginCallback gets sign-in outcomes.
 */
package unnamed

import com.garrilix.common.bean.tx.WechatBean

/** Callbacks of an interstitial or full-screen ad. */
interface InterAdListener {
    fun onAdClose() {}

    fun onAdFailed() {}
}

fun interface DismissListener {
    fun onDismiss()
}

interface WechatLoginCallback {
    fun onLoginSuccess(bean: WechatBean?)

    fun onLoginFailed(error: String?)

    fun onLoginCancelled()
}
