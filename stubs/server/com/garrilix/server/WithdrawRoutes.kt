/*
 * Stand-in for the app server's withdraw service: the withdraw options, videos watched today, the
 * coin red envelopes left, the bound pay accounts and the big withdrawals confirmed with customer
 * service. A withdrawal lowers StandInServer.User.money.
 */
package com.garrilix.server

import com.garrilix.server.StandInServer.ApiError
import com.garrilix.server.StandInServer.User

object WithdrawState {
    class Option(val id: Int, val money: Double, val needVideo: Int, val needAd: Boolean, val big: Boolean)

    val options = listOf(
        Option(1, 0.3, 0, false, false), Option(2, 1.0, 2, true, false),
        Option(3, 5.0, 0, false, true), Option(4, 20.0, 0, false, false)
    )
    var videosToday = 0
    var coinsLeft = 3
    var phoneCheck = false
    /** 1 WeChat, 2 Alipay. */
    val bound = mutableSetOf(1)
    val bigConfirmed = mutableSetOf<Int>()
}


private fun option(params: Map<String, String>) =
    WithdrawState.options.find { it.id.toString() == params["withdraw_id"] } ?: throw ApiError("提现档位不存在")

fun StandInServer.withdrawRoutes() {
    val s = WithdrawState
    route("api/withdraw/index") {
        mapOf(
            "money" to yuan(User.money), "kszq_remain_num" to s.coinsLeft, "yzsm" to "大额提现需核实身份，确认继续提现吗？",
            "txmx_url" to "https://www.example.com/withdraw/detail.html", "txguizeUrl" to "https://www.example.com/withdraw/rule.html",
            "withdrawList" to s.options.map {
                mapOf(
                    "money" to yuan(it.money), "needVideo" to it.needVideo, "dayVideo" to s.videosToday, "isBig" to it.big,
                    "tixian" to mapOf("withdrawId" to it.id, "money" to yuan(it.money), "needAd" to it.needAd, "verifyPhone" to s.phoneCheck)
                )
            }
        )
    }
    route("api/withdraw/submit") { p ->
        val o = option(p)
        val type = p["tx_type"]?.toIntOrNull() ?: 1
        when {
            User.money < o.money -> throw ApiError("余额不足")
            s.phoneCheck && p["imei"] == null -> throw ApiError("请先完成手机验证")
            s.videosToday < o.needVideo -> mapOf("status" to 3)
            type !in s.bound -> mapOf("status" to type)
            o.big && o.id !in s.bigConfirmed -> mapOf(
                "status" to 0, "is_big" to true, "money" to o.money, "withdraw_tips2" to "大额提现需人工审核，请联系客服",
                "detx_btn_text" to "联系客服", "waiter_url" to "https://www.example.com/kefu.html"
            )
            else -> {
                User.money = cents(User.money - o.money)
                s.bigConfirmed.remove(o.id)
                mapOf("status" to 0, "is_big" to false, "money" to o.money, "withdraw_tips2" to "预计1-3个工作日到账", "detx_btn_text" to "我知道了")
            }
        }
    }
    route("api/withdraw/video") { mapOf("dayVideo" to ++s.videosToday) }
    route("api/withdraw/coin") {
        if (s.coinsLeft <= 0) throw ApiError("今日红包已发放完")
        s.coinsLeft--
        User.money = cents(User.money + 0.5)
        mapOf("hongbaoMoney" to "0.50")
    }
    route("api/withdraw/bind") { p ->
        s.bound.add(p["type"]?.toIntOrNull() ?: throw ApiError("绑定类型错误"))
        mapOf("bound" to s.bound)
    }
    route("api/withdraw/big_confirm") { p ->
        s.bigConfirmed.add(option(p).id)
        mapOf("withdrawId" to p["withdraw_id"])
    }
}
