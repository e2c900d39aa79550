/*
 * Lets the user pick WeChat (1) or Alipay (2) for a payout and reports the result through
 * callback. The mutable payType is shared state: the two row handlers write it and swap the rows'
 * selected state and check marks, and the confirm handler reads it. Closing reports 0 instead.
 * Every exit dismisses the popup first and then invokes callback.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding
import com.lxj.xpopup.core.CenterPopupView

/**
 * 打款平台选择弹框
 */
@SuppressLint("ViewConstructor")
class WithdrawSelectPayTypeDialog(activity: Activity, money: Double, private val callback: (Int) -> Unit) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_select_pay_type_common
    }

    /**
     * Starts at 2, so confirming without tapping a row reports Alipay, which matches the selection
     * onCreate sets up.
     */
    var payType = 2

    override fun onCreate() {
        super.onCreate()
        DataBindingUtil.bind<DialogWithdrawSelectPayTypeCommonBinding>(contentView)?.let {
            it.closeBtn.setOnClickListener { view ->
                onCloseClick(view)
            }
            // Taken together, these steps leave the Alipay row selected with its check mark
            // visible and the WeChat row unselected, mirroring the default payType of 2. The
            // WeChat check mark's visibility is whatever the layout gives it.
            it.wechatItem.isSelected = true
            it.alipayItem.isSelected = true

            it.wechatItem.isSelected = false
            it.alipayCheck.visibility = View.VISIBLE

            // Both row handlers receive the binding so that one tap updates both rows together.
            it.wechatItem.setOnClickListener { view ->
                onPayTypeOneSelected(it, view)
            }
            it.alipayItem.setOnClickListener { view ->
                onPayTypeTwoSelected(it, view)
            }
            it.confirmBtn.setOnClickListener { view ->
                onConfirmClick(view)
            }
        }
    }

    fun setChecked(isChecked: Boolean) {

    }

    /**
     * 0 is neither pay type value, so the caller can tell a cancel from a choice.
     */
    private fun onCloseClick(view: View) {
        dismiss()
        callback(0)
    }

    private fun onPayTypeOneSelected(binding: DialogWithdrawSelectPayTypeCommonBinding, view: View) {
        payType = 1
        binding.wechatItem.isSelected = true
        binding.alipayItem.isSelected = false

        binding.wechatCheck.visibility = View.VISIBLE
        binding.alipayCheck.visibility = View.GONE
    }

    private fun onPayTypeTwoSelected(binding: DialogWithdrawSelectPayTypeCommonBinding, view: View) {
        payType = 2
        binding.alipayItem.isSelected = true
        binding.wechatItem.isSelected = false

        binding.alipayCheck.visibility = View.VISIBLE
        binding.wechatCheck.visibility = View.GONE
    }

    /**
     * Any value other than 2 is reported as 1. This includes a value assigned from outside through
     * the public payType.
     */
    private fun onConfirmClick(view: View) {
        if (payType == 2) {
            dismiss()
            callback(2)
        } else {
            dismiss()
            callback(1)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        Log.e("gaohua", "onDismiss---")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("gaohua", "onDestroy---")
    }
}
