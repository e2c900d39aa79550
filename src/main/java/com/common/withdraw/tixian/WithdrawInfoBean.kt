package com.common.withdraw.tixian

/** One withdrawal as submitted: the server's option (tixian) plus the pay type and big-amount check. */
class WithdrawInfoBean {
    var withdrawId: Int = 0
    var money: String? = null
    /** An interstitial plays before the withdrawal is sent. */
    var needAd: Boolean = false
    /** The withdrawal goes through the phone path (phone-state permission, device id sent). */
    var verifyPhone: Boolean = false
    /** 1 WeChat, 2 Alipay. */
    var txType: Int = 1
    /**
     * big and isBig are the same flag: set big, and read either one.
     */
    var big: Boolean = false
    val isBig: Boolean get() = big
    var bigVerifyContent: String? = null
}
