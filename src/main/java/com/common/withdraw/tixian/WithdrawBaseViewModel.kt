/*
 * Drives a withdrawal through the server. Each request sets withdrawType, then either asks the
 * view for an ad or submits. submit posts the server status and routes the result into a
 * pay-binding, video or success event. A successful bind replays the request of the same
 * withdrawType. The binding SDKs need the activity from attachActivity first; without it the bind
 * calls do nothing.
 */
package com.common.withdraw.tixian

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.Status
import com.garrilix.common.network.WithdrawApi
import com.garrilix.common.network.request
import com.garrilix.sdk.AccountSdk
import kotlinx.coroutines.launch
import unnamed.DeviceIdHelper

/**
 * The withdraw dialog's view model: submitBean posts withdrawEvent (or phoneWithdrawEvent), the
 * dialog asks requestWithdraw, which plays an interstitial first when the option needs one
 * (showAdEvent; its close resubmits), and the server answers paid, unbound account or videos missing.
 */
open class WithdrawBaseViewModel : ViewModel() {
    protected val api: WithdrawApi = ApiClient.create(WithdrawApi::class.java)
    val showPayBindEvent = MutableLiveData<Int>()
    val withdrawEvent = MutableLiveData<Unit>()
    val phoneWithdrawEvent = MutableLiveData<Unit>()
    val withdrawStateEvent = MutableLiveData<Status>()
    val showAdEvent = MutableLiveData<Unit>()
    val withdrawSuccessEvent = MutableLiveData<WithdrawResult>()
    /**
     * Read by requestWithdraw and requestPhoneWithdraw; while it is null they show no ad and send
     * nothing.
     */
    var withdrawInfo: WithdrawInfoBean? = null
    var verifyDialogShown = false
    /** 0 a normal withdrawal, 1 a phone withdrawal. */
    var withdrawType = 0
    /**
     * Set just before onWithdrawn from the result's big flag: 1 for a big withdrawal, else 0.
     */
    var successDialogType = 0
    protected var activity: Activity? = null

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun requestWithdraw() {
        // Set first so that bind, after a successful binding, replays this same path.
        withdrawType = 0
        if (withdrawInfo?.needAd == true) showAdEvent.value = Unit else submitWithdraw(withdrawInfo)
    }

    fun requestPhoneWithdraw() {
        withdrawType = 1
        if (withdrawInfo?.needAd == true) showAdEvent.value = Unit else submitPhoneWithdraw(withdrawInfo)
    }

    fun submitWithdraw(info: WithdrawInfoBean?) {
        // A null info ends the call before any request.
        submit(info ?: return, null)
    }

    fun submitPhoneWithdraw(info: WithdrawInfoBean?) {
        // Only imei1 is sent. A null info still lets the IMEI read run but drops the call inside
        // its callback.
        DeviceIdHelper.getInstance().getImei { imei1: String, _: String -> submit(info ?: return@getImei, imei1) }
    }

    private fun submit(info: WithdrawInfoBean, imei: String?) = viewModelScope.launch {
        val r = request { api.submit(info.withdrawId, info.txType, imei) }
        // The status is posted before the result is read, so observers see ERROR even when data is
        // null. A null result only shows the server message, and ToastHelper skips an empty one.
        withdrawStateEvent.value = r.status
        val result = r.data
        when {
            result == null -> ToastHelper.show(r.msg)
            // Status 1 or 2 posts that pay type so the view can offer binding; for example, status
            // 2 posts 2.
            result.status == 1 || result.status == 2 -> showPayBindEvent.value = result.status
            // Status 3 calls the onVideoNeeded hook, which does nothing here unless a subclass
            // overrides it.
            result.status == 3 -> onVideoNeeded()
            else -> {
                successDialogType = if (result.isIs_big) 1 else 0
                onWithdrawn(result)
            }
        }
    }

    /**
     * Subclasses may override this to react another way; here it only posts the result.
     */
    protected open fun onWithdrawn(result: WithdrawResult) {
        withdrawSuccessEvent.value = result
    }

    protected open fun onVideoNeeded() {}

    /** Alipay. */
    fun bindAlternatePayAccount() {
        // With no attached activity nothing happens. After a successful SDK bind, the server is
        // told type 2 with an empty code.
        AccountSdk.bindAlipay(activity ?: return) { ok: Boolean -> if (ok) bind(2, "") else ToastHelper.show("支付宝绑定失败") }
    }

    /** WeChat. */
    fun bindDefaultPayAccount() {
        // A null code from the SDK means the bind failed; otherwise the code goes to the server as
        // type 1.
        AccountSdk.bindWechat(activity ?: return) { code: String? -> if (code != null) bind(1, code) else ToastHelper.show("绑定失败，请稍后再试！") }
    }

    private fun bind(type: Int, code: String) = viewModelScope.launch {
        val r = request { api.bind(type, code) }
        // A failed bind shows the message. On success the request matching withdrawType runs
        // again, so needAd is checked again before submitting.
        if (r.status != Status.SUCCESS) ToastHelper.show(r.msg)
        else if (withdrawType == 1) requestPhoneWithdraw() else requestWithdraw()
    }
}
