/*
 * Shows a full-screen-width centered popup saying a payout failed because the account is not yet
 * bound to the chosen payment channel. payType decides the icon and the channel name in the texts:
 * 2 gives the Alipay variant, and any other value gives the WeChat one. The bind button hands
 * payType to callback, and the confirm button runs the optional confirmCallback. Both buttons then
 * close the popup.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBindPayBinding
import com.garrilix.common.app.TrackConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

/**
 * 打款失败弹框
 */
@SuppressLint("ViewConstructor")
class PayBindDialog constructor(activity: Activity, private val payType: Int, private val callback: (Int) -> Unit, private val confirmCallback: (() -> Unit)? = null) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_bind_pay
    }

    /**
     * Sets the popup's maximum width to the full screen width, measured through the app context
     * rather than this view's context.
     */
    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(TrackConfig.appContext)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // When bind yields null, nothing below runs, so the texts and click handlers stay unset.
        DataBindingUtil.bind<DialogWithdrawBindPayBinding>(contentView)?.let {
            it.payIconIv.setImageResource(if (payType == 2) R.mipmap.withdraw_zfb else R.mipmap.withdraw_wx)
            it.titleTv.text = "${if (payType == 2) "支付宝" else "微信"}打款失败"
            it.contentTv.text = "你的账号当前还未绑定${if (payType == 2) "支付宝" else "微信"} \n绑定成功后方可提现~"
            it.confirmBtn.setOnClickListener {
                onConfirmClick(it)
            }
            it.bindBtn.setOnClickListener {
                onBindClick(it)
            }

        }
    }

    /**
     * confirmCallback is optional, so with null this only dismisses.
     */
    private fun onConfirmClick(view: View) {
        confirmCallback?.invoke()
        dismiss()
    }

    /**
     * The caller gets payType unchanged, for example 2 for the Alipay variant, so it knows which
     * account to bind.
     */
    private fun onBindClick(view: View) {
        callback(payType)
        dismiss()
    }

}
