/*
 * Shows a centered popup explaining why a withdrawal cannot go ahead. reason 0 means the
 * red-packet balance is too low, and any other value means today's fast-withdraw count is used up.
 * It uses the same 0.7 background dim and the same over-screen content height as the success
 * popup. Close and confirm both dismiss and then report 0.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import com.garrilix.common.app.TrackConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

/**
 * 提现弹框
 */
@SuppressLint("ViewConstructor")
class WithdrawTipDialog constructor(activity: Activity, private val reason: Int, private val callback: (Int) -> Unit) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_tip
    }

    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(TrackConfig.appContext)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        // Same dimming as the success popup: 0.7 behind the window, made effective by
        // FLAG_DIM_BEHIND.
        if (dialog != null) {
            //设置背景暗度
            val lpW = dialog?.window?.attributes
            lpW!!.dimAmount = 0.7f
            dialog?.window?.attributes = lpW
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        DataBindingUtil.bind<DialogWithdrawTipBinding>(contentView)?.let {
            // For example, reason 0 gives the insufficient-balance title with a hint to earn more
            // red packets, while reason 1 or any other nonzero value gives the used-up-count title
            // with a hint to come back tomorrow.
            it.titleTv.text = if (reason == 0) "账户红包余额不足" else "可提现次数不足"
            it.contentTv.text = if (reason == 0) "赚更多红包再来提现吧~" else "今日“极速提现”提现次数已\n用完，明日再来提现吧~"
            it.closeBtn.setOnClickListener {
                onCloseClick(it)
            }
            it.confirmBtn.setOnClickListener {
                onConfirmClick(it)
            }

        }
    }

    /**
     * The content height becomes the screen height plus 100 px, for example 2340 becomes 2440.
     */
    override fun onShow() {
        super.onShow()
        popupContentView.layoutParams = popupContentView.layoutParams.apply {
            height = ScreenUtil.getScreenHeight(TrackConfig.appContext) + 100
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
        callback(0)
    }

    /**
     * Reports the same 0 as closing, so the callback cannot tell which button was pressed.
     */
    private fun onConfirmClick(view: View) {
        dismiss()
        callback(0)
    }
}
