/*
 * Row binder for the red-result list, writing one taker's name and amount.
 */
package com.garrilix.feed.databinding

import android.view.View
import android.widget.TextView
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.feed.R
import com.garrilix.mvvm.base.BaseBinding

/** One row of the red result page: who took how much. */
class ChatGroupResultItemBinding(root: View) : BaseBinding(root) {
    private val tvName: TextView = find(R.id.tvName)
    private val tvMoney: TextView = find(R.id.tvMoney)

    fun setItem(item: ChatGroupResultBean.UserRedBean?) {
        tvName.text = item?.name
        // A null item or null money prints "0.00元", and a null item also blanks the name.
        tvMoney.text = "${item?.money ?: "0.00"}元"
    }
}
