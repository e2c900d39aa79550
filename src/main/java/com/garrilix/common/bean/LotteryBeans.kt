package com.garrilix.common.bean

/** One cell of the nine-grid lottery; isSelect is its highlight during a draw. */
class LotteryData {
    var title: String? = null
    var isSelect = false
}

/** The lottery grid: the cells, and jlspNum, the reward videos to watch before a prize. */
class LotteryDrawBean {
    /**
     * jlspNum arrives as text, not as a number.
     */
    var jlspNum: String? = null
    var cjData: List<LotteryData>? = null
    /**
     * dataList is only another name for cjData.
     */
    val dataList: List<LotteryData>? get() = cjData
}

/** The lottery state: draws left, the cell a draw picked (-1 before a draw) and its withdrawal. */
class LotteryInfoBean {
    var remainNum: Int? = null
    var index: Int = -1
    var tixian: Tixian? = null

    /**
     * Every field is nullable: the server may leave any of them out.
     */
    class Tixian {
        var money: Double? = null
        var withdrawId: String? = null
        var type: Int? = null
        var bindWx: Boolean? = null
        var bindZfb: Boolean? = null
        var isVerifyCaptcha: Boolean? = null
        var captchaId: String? = null
        var verifyMode: Int? = null
        var isVerifyPhone: Boolean? = null
    }
}

/** The red envelope a gold reward turns into, and the balance after it. */
class LotteryRedBean {
    var hongbaoMoneyStr: String? = null
    var userMoney: Double? = null
}

/** A failed server call, with the server's message. */
class RequestFailModel(val errMsg: String?)

/** A passed captcha. */
class YiDunVerifyBean
