/*
 * Shows a centered popup announcing a new withdrawal task. It displays the amount with a "+"
 * prefix, an icon chosen by payType, the title, and the subtitle under a fixed first line.
 * onCreate dims the window behind, fills the views from the private fields, and wires the two
 * buttons, so those fields must hold their values before it runs. onShow then stretches the
 * content taller than the screen. Close reports 0 and confirm reports 1 through resultCallback,
 * each after dismissing.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.garrilix.common.app.TrackConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

/**
 * 提现弹框
 */
@SuppressLint("ViewConstructor")
class WithdrawSuccessNewDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_success_new
    }

    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(TrackConfig.appContext)
    }

    /**
     * Does nothing until it is assigned, so either button then only dismisses.
     */
    private var resultCallback: (Int) -> Unit = {}
    private var amount: Float = 0f
    private var payType: Int = 0
    private var title: String? = null
    private var subtitle: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        // Sets dimAmount to 0.7 on a copy of the window attributes and writes the copy back so the
        // window applies it. FLAG_DIM_BEHIND is needed for the dim amount to take effect.
        if (dialog != null) {
            //设置背景暗度
            val lpW = dialog?.window?.attributes
            lpW!!.dimAmount = 0.7f
            dialog?.window?.attributes = lpW
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        DataBindingUtil.bind<DialogWithdrawSuccessNewBinding>(contentView)?.let {
            Log.e("gaohua", "moneyTv:${it.moneyTv}")
            // amount is a Float, so 12.5f shows as "+12.5" and the default 0f shows as "+0.0".
            it.moneyTv.text = "+${amount}"
            // payType 2 picks the Alipay success icon. Any other value, including the default 0,
            // picks the WeChat one. The icon is drawn on the start side with its intrinsic size.
            it.payTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (payType == 2) {
                    R.mipmap.icon_success_zfb
                } else {
                    R.mipmap.icon_success_wx
                },
                0,
                0,
                0
            )
            // fromHtml turns the br tag into a line break. A null subtitle is interpolated as the
            // text "null".
            it.contentTv.text = Html.fromHtml(
                "收到一个新的提现任务<br>${subtitle}"
            )
            it.titleTv.text = title
            it.closeBtn.setOnClickListener {
                onCloseClick(it)
            }
            it.confirmBtn.setOnClickListener {
                onConfirmClick(it)
            }
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
        resultCallback(0)
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        resultCallback(1)
    }



    /**
     * Reassigns the content view's layout params with height set to the screen height plus 100 px,
     * so a 2340 px screen gives 2440 px. Assigning layoutParams makes the view lay out again with
     * the new height.
     */
    override fun onShow() {
        super.onShow()
        popupContentView.layoutParams = popupContentView.layoutParams.apply {
            height = ScreenUtil.getScreenHeight(TrackConfig.appContext) + 100
        }
    }
}
