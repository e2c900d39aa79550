/*
 * Binds the cash-tip dialog's views: two formatters write the video and payout counts, and
 * setClickHandler forwards the continue button to the dialog's handler.
 */
package com.garrilix.feed.databinding

import android.view.View
import android.widget.TextView
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.mvvm.base.BaseBinding

/** The cash tip: videos still to watch (amount) and payouts left today (count). */
class ChatGroupDialogMoneyWithdrawTipBinding(root: View) : BaseBinding(root) {
    private val tvAmount: TextView = find(R.id.tvTipAmount)
    private val tvCount: TextView = find(R.id.tvTipCount)

    /**
     * A null handler still installs a listener, one that does nothing.
     */
    fun setClickHandler(handler: ChatGroupMoneyWithdrawTipDialog.ContinueClickHandler?) =
        find<View>(R.id.tvContinue).setOnClickListener { handler?.onClick() }

    fun setAmount(amount: Int?) {
        // A null amount prints 0, and 3 prints "再看3个视频即可打款".
        tvAmount.text = "再看${amount ?: 0}个视频即可打款"
    }

    fun setCount(count: Int?) {
        tvCount.text = "今日剩余打款次数：${count ?: 0}"
    }
}
