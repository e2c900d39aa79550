/*
 * Holds the withdraw-success dialog's amount, pay type, texts and two buttons, each taken by find
 * with its id when the binding is built from its root view.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import com.common.withdraw.R
import com.garrilix.mvvm.base.BaseBinding

class DialogWithdrawSuccessNewBinding(root: View) : BaseBinding(root) {
    val moneyTv: TextView = find(R.id.moneyTv)
    val payTypeTv: TextView = find(R.id.payTypeTv)
    val contentTv: TextView = find(R.id.contentTv)
    val titleTv: TextView = find(R.id.titleTv)
    val closeBtn: TextView = find(R.id.closeBtn)
    val confirmBtn: TextView = find(R.id.confirmBtn)
}
