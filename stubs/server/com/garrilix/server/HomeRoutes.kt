/*
 * Stand-in for the app server's home calls (home page with the user, red-paper groups and withdraw
 * task; app config; settings rows; update check; log-out), answered from StandInServer.User and the
 * state below.
 */
package com.garrilix.server

import com.garrilix.server.StandInServer.User

private object Home {
    val groups = listOf(1 to "新人福利群", 2 to "天天红包群", 3 to "整点抢红包群")
    const val withdrawTimes = 3
    const val withdrawsToday = 0
    const val backFromGroupEvery = 2
    const val latestVersion = 2
}

fun StandInServer.homeRoutes() {
    route("api/home/index") {
        mapOf(
            "userId" to User.id, "userName" to User.name, "userPic" to User.avatar, "userMoney" to User.money,
            "kefuUrl" to "https://www.example.com/kefu.html",
            "cpFrequencyFromGroup" to Home.backFromGroupEvery,
            "cpadSwitchMrscjrsy" to 1,
            "hbTxTask" to mapOf("lqNum" to Home.withdrawsToday, "totalNum" to Home.withdrawTimes),
            "list" to Home.groups.map { (type, name) -> mapOf("type" to type, "name" to name) }
        )
    }
    route("api/home/config") {
        mapOf(
            "is_show_wechat_sign_in" to true, "userData" to mapOf("is_xryd" to false),
            "cpad_switch_gbdz" to 1, "guoduye_time" to "3", "auto_jump_time" to 5, "xehb_ad_cp_rate" to "50"
        )
    }
    route("api/home/settings") {
        val rows = listOf(1 to "检查更新", 2 to "用户协议", 3 to "关于我们", 4 to "隐私政策", 8 to "隐私设置", 9 to "注销账号")
        mapOf("aboutList" to rows.map { (id, text) ->
            mapOf("id" to id, "text" to text, "url" to "https://www.example.com/about/$id.html", "notice" to false)
        })
    }
    // A newer version than the caller's is offered; else there is nothing (null).
    route("api/home/check_update") { p ->
        val current = p["version_code"]?.toIntOrNull() ?: throw StandInServer.ApiError("版本号无效")
        if (Home.latestVersion <= current) null
        else mapOf("version" to Home.latestVersion, "versionName" to "1.0.${Home.latestVersion}",
            "content" to "修复已知问题，提现更快", "url" to "https://www.example.com/app.apk")
    }
    route("api/home/logout") { p ->
        if (p["uid"] != User.id) throw StandInServer.ApiError("账号不存在")
        null
    }
}
