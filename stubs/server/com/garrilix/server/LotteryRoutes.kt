/*
 * Stand-in for the app server's nine-grid lottery: draws left, the grid and its prizes, the reward
 * videos to watch, the open prize of the last draw, the gold won, the bound pay accounts and the
 * checks passed. A drawn cash prize is withdrawn from StandInServer.User.money.
 */
package com.garrilix.server

import com.garrilix.server.StandInServer.ApiError
import com.garrilix.server.StandInServer.User

private object Lottery {
    /** The prize of each cell in yuan; 0 is gold. */
    val prizes = listOf(0.3, 0.0, 0.05, 1.0, 0.0, 0.5, 0.08, 0.0, 2.0)
    var remainNum = 3
    var videos = 1
    var nextCell = 0
    var withdrawId = 0
    /** The last draw's prize until it is withdrawn or taken as gold. */
    var prize: Double? = null
    var gold = 0
    var goldToRed = 0
    var bindWx = true
    var bindZfb = false
    var captchaPassed = false
    var phoneVerified = false

    /** A captcha for a prize from 1 yuan, a phone check from 2 yuan, until passed once. */
    fun needsCaptcha() = !captchaPassed && (prize ?: 0.0) >= 1.0
    fun needsPhone() = !phoneVerified && (prize ?: 0.0) >= 2.0
}

fun StandInServer.lotteryRoutes() {
    val s = Lottery
    route("api/lottery/index") { p ->
        var index = -1
        if (p["step"] == "2") {
            if (s.remainNum <= 0) throw ApiError("今日抽奖次数已用完，明天再来吧")
            s.remainNum--
            index = s.nextCell
            s.nextCell = (s.nextCell + 5) % s.prizes.size
            s.prize = s.prizes[index]
            s.withdrawId++
        }
        mapOf(
            "remainNum" to s.remainNum, "index" to index,
            "tixian" to mapOf(
                "money" to (s.prize ?: 0.0), "withdrawId" to s.withdrawId.toString(), "type" to 3,
                "bindWx" to s.bindWx, "bindZfb" to s.bindZfb, "isVerifyCaptcha" to s.needsCaptcha(),
                "captchaId" to "lottery", "verifyMode" to 1, "isVerifyPhone" to s.needsPhone()
            )
        )
    }
    route("api/lottery/grid") {
        mapOf("jlspNum" to s.videos.toString(),
            "cjData" to s.prizes.map { mapOf("title" to if (it > 0) yuan(it) + "元" else "金币") })
    }
    route("api/lottery/video") {
        if (s.videos <= 0) throw ApiError("没有要看的视频")
        s.videos--
        mapOf("jlspNum" to s.videos)
    }
    route("api/lottery/gold") {
        if (s.prize != 0.0) throw ApiError("没有可领取的金币")
        s.prize = null
        s.gold += 100
        s.goldToRed++
        mapOf("gold" to 100, "totalGold" to s.gold)
    }
    route("api/lottery/gold_red") {
        if (s.goldToRed <= 0) throw ApiError("没有可兑换的金币")
        s.goldToRed--
        s.gold -= 100
        // userMoney is the balance the envelope is added to, as the arrived dialog shows it.
        val before = User.money
        User.money = cents(before + 0.1)
        mapOf("hongbaoMoneyStr" to "0.10", "userMoney" to before)
    }
    route("api/lottery/withdraw") { p ->
        val prize = s.prize
        if (prize == null || prize <= 0.0 || p["withdrawId"] != s.withdrawId.toString()) throw ApiError("该奖励已失效")
        if (Math.abs((p["money"]?.toDoubleOrNull() ?: 0.0) - prize) > 0.001) throw ApiError("提现金额有误")
        if (p["payType"] == "1" && !s.bindWx || p["payType"] == "2" && !s.bindZfb) throw ApiError("请先绑定收款账户")
        if (s.needsCaptcha() || s.needsPhone()) throw ApiError("请先完成验证")
        if (User.money < prize) throw ApiError("余额不足")
        User.money = cents(User.money - prize)
        s.prize = null
        mapOf("status" to 0, "money" to prize)
    }
    route("api/lottery/captcha") { p ->
        if (p["validate"].isNullOrEmpty()) throw ApiError("验证失败")
        s.captchaPassed = true
        mapOf("validate" to p["validate"])
    }
    route("api/lottery/phone") { p ->
        if (p["token"].isNullOrEmpty() || p["imei1"].isNullOrEmpty()) throw ApiError("本机号码校验失败")
        s.phoneVerified = true
        mapOf("verified" to true)
    }
    route("api/lottery/bind_wechat") { p ->
        if (p["code"].isNullOrEmpty()) throw ApiError("微信授权失败")
        s.bindWx = true
        mapOf("nickname" to User.name, "headimgurl" to User.avatar)
    }
    route("api/lottery/bind_alipay") {
        s.bindZfb = true
        mapOf("bound" to true)
    }
}
