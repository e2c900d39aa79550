/*
 * Stand-in for the app server's group-chat calls (part of the server stand-in, test side only):
 * the groups' members and messages, random messages, open envelopes and their expiry, the
 * newer-user envelope and the cash video task, in memory. A taken envelope raises User.money.
 */
package com.garrilix.server

import com.garrilix.server.StandInServer.ApiError
import com.garrilix.server.StandInServer.User
import kotlin.random.Random

private class Envelope(val id: String, val group: String, val hbType: Int, val adStatus: Int, val seconds: Int) {
    val expireAt = System.currentTimeMillis() + seconds * 1000L
    var taken = false
    fun secondsLeft() = ((expireAt - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0)
}

private class Msg(val type: Int, val name: String, val msg: String, val red: Envelope? = null)

private object Chat {
    val members = listOf("小鹿", "阿强", "木子", "晴天", "老王", "七七")
    val phrases = listOf("大家好", "今天手气不错", "又抢到了", "谢谢老板", "冲冲冲", "红包快来")
    val ads = listOf("限时福利：看视频领金币", "新人专享：提现秒到账")
    const val PAGE = 7
    /** Envelopes the user may take a day; then the pool is finished. */
    const val DAY_LIMIT = 30
    val messages = HashMap<String, MutableList<Msg>>()
    /** Index of the oldest message a page of the group has shown. */
    val cursor = HashMap<String, Int>()
    val envelopes = HashMap<String, Envelope>()
    val randomCount = HashMap<String, Int>()
    var newer: Envelope? = null
    var taken = 0
    var smallTaken = 0
    var videosWatched = 0
    const val VIDEOS_NEEDED = 3
    var payoutsLeft = 1
    var adCount = 0

    fun envelope(group: String, hbType: Int, adStatus: Int = 0): Msg {
        val red = Envelope("hb${envelopes.size + 1}", group, hbType, adStatus, if (group == "3") 10 else 60)
        envelopes[red.id] = red
        return Msg(1, members[envelopes.size % members.size], "恭喜发财，大吉大利", red)
    }

    /** A group's messages, begun with a few lines and an open envelope (the newer-user one in group 1). */
    fun history(group: String) = messages.getOrPut(group) {
        val list = MutableList(8) { Msg(2, members[it % members.size], phrases[it % phrases.size]) }
        list += if (group == "1") envelope(group, 3).also { newer = it.red } else envelope(group, 1)
        list
    }

    fun json(m: Msg) = mapOf(
        "type" to m.type, "name" to m.name, "msg" to m.msg,
        "hongbao_id" to m.red?.id, "hb_type" to m.red?.hbType, "ad_status" to m.red?.adStatus, "expire" to m.red?.secondsLeft()
    )

    fun videoTask() = mapOf(
        "video_num" to VIDEOS_NEEDED, "user_video_num" to videosWatched, "sy_dk_num" to payoutsLeft,
        "has_de_tx" to if (payoutsLeft > 0) 0 else 1
    )

    fun tasks() = mapOf(
        "user_money" to StandInServer.yuan(User.money),
        "hb_tx_task" to mapOf("total_num" to 3, "lq_num" to 0),
        "ew_tx_task" to videoTask()
    )

    /** Credits the envelope: the user's share, and the others' shares of it. */
    fun take(red: Envelope, group: String?): Map<String, Any?> {
        if (red.taken) throw ApiError("该红包已领取")
        if (red.secondsLeft() <= 0) throw ApiError("该红包已过期")
        if (taken >= DAY_LIMIT) throw ApiError("今日红包已被抢完")
        red.taken = true
        taken++
        if (red.hbType == 2) smallTaken++
        if (red.hbType == 1 || red.hbType == 3 || red.adStatus == 1) videosWatched++
        val money = StandInServer.cents(if (red.hbType == 2) Random.nextDouble(0.01, 0.06) else Random.nextDouble(0.3, 1.2))
        User.money = StandInServer.cents(User.money + money)
        val others = members.shuffled().take(3).map { mapOf("name" to it, "money" to StandInServer.yuan(Random.nextDouble(0.1, 1.5))) }
        return mapOf(
            "hongbao_money" to StandInServer.yuan(money), "xehb_num" to smallTaken.toString(), "is_newer_red" to (red == newer),
            "group_type" to group?.toIntOrNull(), "list" to listOf(mapOf("name" to User.name, "money" to StandInServer.yuan(money))) + others
        )
    }
}

/** The server stand-in's answers to the chat calls. */
fun StandInServer.chatRoutes() {
    // Position 1: the newest page, with a fresh envelope when the last one is taken or gone;
    // 2: the page above the oldest shown.
    route("api/chat/page") { p ->
        val group = p["group_type"] ?: throw ApiError("group_type missing")
        val list = Chat.history(group)
        val last = list.lastOrNull { it.red != null }?.red
        if (p["position"] != "2" && (last == null || last.taken || last.secondsLeft() <= 0)) list += Chat.envelope(group, 1)
        val end = if (p["position"] == "2") Chat.cursor[group] ?: list.size else list.size
        val start = (end - Chat.PAGE).coerceAtLeast(0)
        Chat.cursor[group] = start
        Chat.tasks() + Chat.videoTask() + mapOf(
            "people_num" to Chat.members.size + 1, "pageActionType" to if (p["position"] == "2") 2 else 1,
            "pullMoreAddPosition" to 1, "list" to list.subList(start, end).map(Chat::json),
            "finish" to (Chat.taken >= Chat.DAY_LIMIT), "appear_ad_msg_num" to 3, "ad_msg_rate" to 5,
            "static_oper_time" to 3, "cpad_switch_mrscjrhbqym" to 1, "cpad_switch_reward_run_view" to 2
        )
    }
    route("api/chat/refresh") { Chat.tasks() }
    // The user's line joins the group; a member answers it.
    route("api/chat/send") { p ->
        val group = p["group_type"] ?: throw ApiError("group_type missing")
        val content = p["content"].orEmpty()
        Chat.history(group) += Msg(3, User.name, content)
        val reply = Msg(2, Chat.members.random(), "@${User.name} 收到：$content")
        Chat.history(group) += reply
        mapOf("list" to listOf(Chat.json(reply)))
    }
    // A member's line; every 4th in groups 1 and 2, when the user is not opening one (status 0),
    // a small envelope. "expire": the group's newest envelope went to the others unopened.
    route("api/chat/random") { p ->
        val group = p["group_type"] ?: throw ApiError("group_type missing")
        val count = (Chat.randomCount[group] ?: 0) + 1
        Chat.randomCount[group] = count
        val msg = if (group != "3" && p["status"] == "0" && count % 4 == 0) Chat.envelope(group, 2, count / 4 % 2)
        else Msg(2, Chat.members.random(), Chat.phrases.random())
        val last = Chat.history(group).lastOrNull { it.red != null }?.red
        Chat.history(group) += msg
        mapOf("list" to listOf(Chat.json(msg)), "expire" to (group != "3" && last != null && !last.taken && last.secondsLeft() <= 0))
    }
    route("api/chat/feed") { mapOf("list" to listOf(Chat.json(Msg(4, "推荐", Chat.ads[Chat.adCount++ % Chat.ads.size])))) }
    route("api/chat/next_red") { p ->
        val group = p["group_type"] ?: throw ApiError("group_type missing")
        if (Chat.taken >= Chat.DAY_LIMIT) mapOf("finish" to true)
        else Chat.envelope(group, 1).let { Chat.history(group) += it; mapOf("finish" to false, "list" to listOf(Chat.json(it))) }
    }
    route("api/chat/take") { p ->
        val red = Chat.envelopes[p["hongbao_id"]] ?: throw ApiError("红包不存在")
        Chat.take(red, p["group_type"])
    }
    route("api/chat/newer_check") {
        val red = Chat.newer ?: throw ApiError("没有新人红包")
        mapOf("is_expire" to (red.taken || red.secondsLeft() <= 0))
    }
    route("api/chat/newer_take") { Chat.take(Chat.newer ?: throw ApiError("没有新人红包"), "1") }
}
