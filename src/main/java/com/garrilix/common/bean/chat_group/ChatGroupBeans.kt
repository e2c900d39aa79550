package com.garrilix.common.bean.chat_group

/**
 * One chat message from the server: type 1 envelope, 2 left text, 3 right text, 4 ad. The chat
 * turns it into the message bean of its type through its JSON, so those beans extend this one.
 */
open class ChatGroupMessageBean {
    /**
     * Field names match the server's JSON keys, so they keep their underscores.
     */
    var type: Int? = null
    var name: String? = null
    var touxiang: String? = null
    var msg: String? = null
    var hongbao_id: String? = null
    /** 1 ordinary, 2 small (shown in place), 3 newer-user with an ad, 4 newer-user without. */
    var hb_type: Int? = null
    var ad_status: Int? = null
    /** 1 open, 2 taken, 3 expired, 4 void, 5 gone. */
    var hb_status: Int? = null
    /** Seconds left before the envelope goes. */
    var expire: Int? = null
    var group_type: Int? = null
}

/**
 * Every field is nullable, because the server may omit any of them.
 */
class ChatGroupPageBean {
    var people_num: Int? = null
    var user_money: String? = null
    var sy_dk_num: Int? = null
    var user_video_num: Int? = null
    var video_num: Int? = null
    var has_de_tx: Int? = null
    /**
     * Reuses the refresh bean's HbTxTask type, so both answers parse the same keys.
     */
    var hb_tx_task: ChatGroupPageRefreshBean.HbTxTask? = null
    /** 1 replaces the list, 2 adds the messages (at the top when pullMoreAddPosition is 1). */
    var pageActionType: Int? = null
    var pullMoreAddPosition: Int? = null
    var list: List<ChatGroupMessageBean>? = null
    var finish: Boolean? = null
    var appear_ad_msg_num: Int? = null
    var ad_msg_rate: Int? = null
    var static_oper_time: Int? = null
    var cpad_switch_mrscjrhbqym: Int? = null
    var cpad_switch_reward_run_view: Int? = null
}

/**
 * refresh's answer: the balance and both tasks, without any message list.
 */
class ChatGroupPageRefreshBean {
    var user_money: String? = null
    var hb_tx_task: HbTxTask? = null
    /**
     * Starts as an empty EwTxTask, so it is non-null unless the JSON sets it to null.
     */
    var ew_tx_task: EwTxTask? = EwTxTask()

    /** Withdrawals allowed today and made. */
    class HbTxTask {
        var total_num: Int? = null
        var lq_num: Int? = null
    }

    /** The cash task: videos needed and watched, payouts left today, 1 once done. */
    class EwTxTask {
        var video_num: Int? = null
        var user_video_num: Int? = null
        var sy_dk_num: Int? = null
        var has_de_tx: Int? = null
    }
}

/**
 * hongbao_money and xehb_num arrive as text, not as numbers.
 */
class ChatGroupResultBean {
    var hongbao_money: String? = null
    /** Small envelopes taken so far. */
    var xehb_num: String? = null
    var is_newer_red: Boolean? = null
    var group_type: Int? = null
    var list: List<UserRedBean>? = null

    class UserRedBean {
        var name: String? = null
        var money: String? = null
    }
}

class ChatGroupNewerRedExpireBean {
    var is_expire: Boolean? = null
}

class ChatGroupRandomMessageBean {
    var list: List<ChatGroupMessageBean>? = null
    /** The group's open envelope has gone to the others. */
    var expire: Boolean? = null
}

class ChatGroupFeedMessageBean {
    var list: List<ChatGroupMessageBean>? = null
}

class ChatGroupGetNextRedBean {
    var finish: Boolean? = null
    var list: List<ChatGroupMessageBean>? = null
}

class ChatGroupMessageBackBean {
    var list: List<ChatGroupMessageBean>? = null
}
