package com.garrilix.common.event

/** An ad with this code was closed; the withdraw dialog resumes its submit on 999. */
class ContinueEvent(val code: Int)

/**
 * Carries no data; the event itself is the signal.
 */
class AdRefreshEvent

class BooleanEvent(val value: Boolean)

/** Posted false when the lottery opens and true when it closes. */
class LoadingEvent(val show: Boolean)

class LotteryDismissEvent

/** The balance changed; pages showing it reload. */
class UpdateUserInfoEvent

/** The withdraw dialog's name for UpdateUserInfoEvent, which the home hears. */
typealias RefreshEvent = UpdateUserInfoEvent

/** A video started from the chat group page with this hash code has finished. */
class ChatGroupFinishEvent(val targetHash: Int, val type: Int, val code: Int, val action: String?)

/**
 * WithdrawTwoBaseViewModel.bindWechat takes one of these but sends none of them to the server.
 */
enum class WithdrawType {
    WECHAT, AD, COIN, GOLD_REWARD, BIND_WECHAT
}
