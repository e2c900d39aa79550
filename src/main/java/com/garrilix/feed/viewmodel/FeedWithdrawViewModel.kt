/*
 * Adds the withdraw page's data and reward ads to WithdrawBaseViewModel. Page loads, the ad check
 * and the coin envelope all go through load. handle plays a reward video and makes its server call
 * only after the reward. The selected option is kept between calls. submitBean sends the form to
 * one of two base-class events, and bigWithdrawConfirm posts again once the server accepts.
 */
package com.garrilix.feed.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.common.withdraw.tixian.WithdrawBaseViewModel
import com.common.withdraw.tixian.WithdrawInfoBean
import com.garrilix.common.bean.WithdrawItemBean
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.event.WithdrawType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Status
import com.garrilix.common.network.request
import kotlinx.coroutines.launch
import unnamed.RewardListener
import unnamed.TaskUtils

/** FeedWithdrawFragment's view model: the page (balance, options), the video and coin reward ads. */
class FeedWithdrawViewModel : WithdrawBaseViewModel() {

    class PageData(
        val money: String?, val kszq_remain_num: Int?, val txmx_url: String?, val txguizeUrl: String?,
        val yzsm: String?, val withdrawList: List<WithdrawItemBean>?
    )

    class RedBean(val hongbaoMoney: String?)

    val pageData = MutableLiveData<PageData>()
    val taskVideoRequest = MutableLiveData<Unit>()
    val bigWithdrawEvent = MutableLiveData<Unit>()
    val withdrawCheck = MutableLiveData<Any>()
    /**
     * This and withdrawResult both expose the base class's withdrawSuccessEvent, so observers of
     * either see the same results.
     */
    val withdrawSucceeded: LiveData<WithdrawResult> get() = withdrawSuccessEvent
    val redBeanLiveData = MutableLiveData<RedBean>()
    val withdrawResult: LiveData<WithdrawResult> get() = withdrawSuccessEvent
    /**
     * The option the user picked. It is cleared by clear and restored by bigWithdrawConfirm after
     * the server accepts.
     */
    private var selected: WithdrawItemBean? = null

    fun loadData() {
        load(pageData) { api.index() }
    }

    /**
     * refresh is the same single page load as loadData.
     */
    fun refresh() = loadData()

    fun selectItem(item: WithdrawItemBean) {
        selected = item
    }

    fun selectedItem(): WithdrawItemBean? = selected

    fun submitBean(bean: WithdrawInfoBean) {
        withdrawInfo = bean
        // withdrawInfo is stored before the event fires, so the observer can read it. Exactly one
        // event fires: the phone check when verifyPhone is set, the plain withdrawal otherwise.
        if (bean.verifyPhone) phoneWithdrawEvent.value = Unit else withdrawEvent.value = Unit
    }

    fun clear() {
        selected = null
        // This drops both the option and the form, so the next withdrawal starts empty.
        withdrawInfo = null
    }

    override fun onVideoNeeded() {
        // Answers the base class's hook by posting taskVideoRequest for the screen to handle.
        taskVideoRequest.value = Unit
    }

    /** AD: a reward video counted by the server; COIN: the coin reward video and its red envelope. */
    fun handle(activity: Activity, type: WithdrawType) {
        // The server call runs only from onReward, so a video closed without its reward makes no
        // call. Any other WithdrawType does nothing.
        when (type) {
            WithdrawType.AD -> playReward(activity, 1002) { load(withdrawCheck) { api.video() } }
            WithdrawType.COIN -> playReward(activity, 1003) { load(redBeanLiveData) { api.coin() } }
            else -> {}
        }
    }

    private fun <T> load(liveData: MutableLiveData<in T>, call: suspend () -> ApiResponse<T>) {
        viewModelScope.launch {
            val r = request(call)
            // Success is judged by non-null data, not by status, so a successful response with
            // null data still toasts its message.
            if (r.data != null) liveData.value = r.data else ToastHelper.show(r.msg)
        }
    }

    private fun playReward(activity: Activity, code: Int, rewarded: () -> Unit) {
        TaskUtils.showReward(activity, code, object : RewardListener {
            override fun onReward() = rewarded()
        })
    }

    /**
     * Forwards the code to TaskUtils.showTask without touching this view model's state.
     */
    fun pay(activity: Activity, code: Int) = TaskUtils.showTask(activity, code)

    /** The user confirms a big withdrawal under review; once the server has it, the option is sent again. */
    fun bigWithdrawConfirm() {
        // With no option selected, nothing is sent and nothing is posted.
        val item = selected ?: return
        viewModelScope.launch {
            val r = request { api.bigConfirm(item.tixian.withdrawId) }
            if (r.status == Status.SUCCESS) {
                // The page reload meanwhile has selected its first row again; the confirmed option is the one sent.
                selected = item
                // The event carries no data, so observers read the option through selectedItem.
                bigWithdrawEvent.value = Unit
            } else ToastHelper.show(r.msg)
        }
    }
}
