package com.common.withdraw.tixian

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.RequestFailModel
import com.garrilix.common.bean.YiDunVerifyBean
import com.garrilix.common.event.WithdrawType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.LotteryApi
import com.garrilix.common.network.Status
import com.garrilix.common.network.request
import com.garrilix.sdk.AccountSdk
import com.garrilix.sdk.CaptchaSdk
import kotlinx.coroutines.launch
import unnamed.DeviceIdHelper
import java.lang.ref.WeakReference

/**
 * Base of the view models that pay out a prize themselves (the lottery): the withdrawal, binding
 * WeChat or Alipay, and the captcha and phone checks the server may ask for first.
 */
open class WithdrawTwoBaseViewModel : ViewModel() {
    interface DismissListener {
        fun onDismiss()
    }

    protected val api: LotteryApi = ApiClient.create(LotteryApi::class.java)
    protected var dismissListener: DismissListener? = null
    /**
     * Held weakly so the view model does not keep the activity alive; once the activity is
     * collected, the bind calls do nothing.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Set by verifyPhone and sent by submitDeviceIds; it stays empty until a phone check has
     * passed.
     */
    private var phoneToken = ""

    /** A WithdrawResult, a YiDunVerifyBean once a captcha passed, or a RequestFailModel. */
    val withdrawResult = MutableLiveData<Any>()
    /** A WechatBean once bound, else false. */
    val wechatBindResult = MutableLiveData<Any>()
    /** 200 once bound, else 0. */
    val alipayBindResult = MutableLiveData<Int>()
    val phoneVerifyResult = MutableLiveData<Boolean>()
    /** Both IMEIs, or nothing when they cannot be read. */
    val deviceIds = MutableLiveData<MutableList<String>>()

    fun setOnDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    /** Keeps the activity the binding SDKs show over. */
    fun initWithdraw(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun withdraw(money: String, withdrawId: String, type: String, from: String, payType: String) {
        viewModelScope.launch {
            val r = request { api.withdraw(money, withdrawId, type, from, payType) }
            // A missing data body, even on success, is posted as a failure carrying the server's
            // message.
            withdrawResult.value = r.data ?: RequestFailModel(r.msg)
        }
    }

    /** A captcha that cannot be shown leaves the withdrawal where it is. */
    fun verifyCaptcha(activity: Activity, captchaId: String?, verifyMode: Int?) {
        CaptchaSdk.show(activity, captchaId, verifyMode) { validate ->
            if (validate == null) {
                ToastHelper.showToast("验证加载失败，请稍后再试")
            } else viewModelScope.launch {
                val r = request { api.captcha(validate) }
                // On success a fresh YiDunVerifyBean is posted, not the server's data.
                withdrawResult.value = if (r.status == Status.SUCCESS) YiDunVerifyBean() else RequestFailModel(r.msg)
            }
        }
    }

    /** The phone check sends the SDK's token with both IMEIs (through deviceIds). */
    fun verifyPhone(activity: Activity) {
        AccountSdk.verifyPhone(activity) { token ->
            if (token == null) {
                ToastHelper.showToast("本机号码校验失败")
            } else {
                phoneToken = token
                // If either IMEI is empty the list is emptied, so both IMEIs or neither are
                // posted.
                DeviceIdHelper.getInstance().getImei { imei1: String, imei2: String ->
                    deviceIds.postValue(if (imei1.isNotEmpty() && imei2.isNotEmpty()) mutableListOf(imei1, imei2) else mutableListOf())
                }
            }
        }
    }

    fun submitDeviceIds(imei1: String, imei2: String) {
        viewModelScope.launch {
            val r = request { api.verifyPhone(phoneToken, imei1, imei2) }
            // A failed phone check is reported through withdrawResult as a RequestFailModel, never
            // as phoneVerifyResult false.
            if (r.status == Status.SUCCESS) phoneVerifyResult.value = true else withdrawResult.value = RequestFailModel(r.msg)
        }
    }

    fun requestPhonePermission(activity: Activity) {
        // 1009 is the request code the activity's permission result will carry.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE), 1009)
    }

    fun bindAlipay() {
        val activity = activityRef?.get() ?: return
        AccountSdk.bindAlipay(activity) { ok ->
            if (!ok) {
                // A refused SDK bind posts 0 without calling the server.
                alipayBindResult.value = 0
            } else viewModelScope.launch {
                // 200 only when the server also accepts the bind.
                alipayBindResult.value = if (request { api.bindAlipay() }.status == Status.SUCCESS) 200 else 0
            }
        }
    }

    /** type names what the binding is for; the server binds the same account whatever it is. */
    fun bindWechat(type: WithdrawType) {
        val activity = activityRef?.get() ?: return
        AccountSdk.bindWechat(activity) { code ->
            if (code == null) {
                wechatBindResult.value = false
            } else viewModelScope.launch {
                // Success without data posts false, the same as a failed bind.
                wechatBindResult.value = request { api.bindWechat(code) }.data ?: false
            }
        }
    }
}
