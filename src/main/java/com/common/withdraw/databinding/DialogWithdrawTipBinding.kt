/*
 * Holds the tip dialog's texts and buttons; the buttons are typed View, so any view kind fits
 * those ids.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import com.common.withdraw.R
import com.garrilix.mvvm.base.BaseBinding

class DialogWithdrawTipBinding(root: View) : BaseBinding(root) {
    val titleTv: TextView = find(R.id.titleTv)
    val contentTv: TextView = find(R.id.contentTv)
    val closeBtn: View = find(R.id.closeBtn)
    val confirmBtn: View = find(R.id.confirmBtn)
}
