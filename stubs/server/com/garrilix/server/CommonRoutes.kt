/*
 * Stand-in for the app server's sign-in call (part of the server stand-in, test side only): a WeChat
 * code gives the account's WeChat name and avatar.
 */
package com.garrilix.server

/** The server stand-in's answers to the calls of the shared code (sign-in). */
fun StandInServer.commonRoutes() {
    // WeChat sign-in: a code from the WeChat SDK gives the account's WeChat name and avatar.
    route("api/common/wechat_login") { p ->
        if (p["code"].isNullOrEmpty()) throw StandInServer.ApiError("微信授权失败")
        mapOf("nickname" to StandInServer.User.name, "headimgurl" to StandInServer.User.avatar)
    }
}
