/*
 * Holds the pay-type picker's views; DataBinderMapperImpl reaches it from layout
 * dialog_withdraw_select_pay_type_common by capitalizing each underscore part and appending
 * Binding.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import com.common.withdraw.R
import com.garrilix.mvvm.base.BaseBinding

class DialogWithdrawSelectPayTypeCommonBinding(root: View) : BaseBinding(root) {
    val closeBtn: TextView = find(R.id.closeBtn)
    val wechatItem: View = find(R.id.wechatItem)
    val alipayItem: View = find(R.id.alipayItem)
    val wechatCheck: TextView = find(R.id.wechatCheck)
    val alipayCheck: TextView = find(R.id.alipayCheck)
    val confirmBtn: TextView = find(R.id.confirmBtn)
}
