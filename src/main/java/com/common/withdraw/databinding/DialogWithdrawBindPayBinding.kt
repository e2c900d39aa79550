/*
 * Holds the pay-binding dialog's icon, texts and two buttons, each taken by find with its id when
 * DataBinderMapperImpl constructs it from the root view.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.common.withdraw.R
import com.garrilix.mvvm.base.BaseBinding

class DialogWithdrawBindPayBinding(root: View) : BaseBinding(root) {
    val payIconIv: ImageView = find(R.id.payIconIv)
    val titleTv: TextView = find(R.id.titleTv)
    val contentTv: TextView = find(R.id.contentTv)
    val confirmBtn: TextView = find(R.id.confirmBtn)
    val bindBtn: TextView = find(R.id.bindBtn)
}
