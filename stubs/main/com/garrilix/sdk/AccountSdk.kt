/*
 * Stand-in for the WeChat, Alipay and phone-number SDKs (sign-in, account binding, phone
 * verification): no such service here, so each answers cancelled or refused.
 */
package com.garrilix.sdk

import android.app.Activity
import com.garrilix.common.bean.walk.BindWXEvent
import org.greenrobot.eventbus.EventBus
import unnamed.MainHandler

object AccountSdk {
    /** WeChat sign-in; the answer comes as the SDK's entry activity sends it: cancelled (empty code, -2). */
    fun loginWechat(activity: Activity, position: String) {
        MainHandler.post { EventBus.getDefault().post(BindWXEvent(position, "", -2)) }
    }

    /** WeChat account binding: the code, here always null (refused). */
    fun bindWechat(activity: Activity, callback: (String?) -> Unit) {
        MainHandler.post { callback(null) }
    }

    /** Alipay account binding: here always false (refused). */
    fun bindAlipay(activity: Activity, callback: (Boolean) -> Unit) {
        MainHandler.post { callback(false) }
    }

    /** Phone-number verification: the token, here always null (refused). */
    fun verifyPhone(activity: Activity, callback: (String?) -> Unit) {
        MainHandler.post { callback(null) }
    }
}
