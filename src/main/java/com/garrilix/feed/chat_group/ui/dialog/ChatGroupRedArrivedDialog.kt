/*
 * A centered popup showing a red-envelope payout: show builds and displays it, onCreate writes the
 * amount and the summed balance, and both buttons close it, so dismissListener runs through
 * onDismiss on either path.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import java.math.BigDecimal

/**
 * Money arrived: the amount and the balance it makes (userMoney is the balance before it). Any
 * close calls onDismiss; the withdraw button also calls onWithdraw.
 */
@SuppressLint("ViewConstructor", "SetTextI18n")
class ChatGroupRedArrivedDialog private constructor(
    activity: Activity,
    private val userMoney: String,
    private val getMoney: String,
    private val dismissListener: () -> Unit,
    private val withdrawListener: () -> Unit
) : CenterPopupView(activity) {

    companion object {
        /** moneyRegionTop is where the caller's balance sits (0: none); the dialog does not move towards it. */
        fun show(
            activity: Activity?, userMoney: String, getMoney: String, moneyRegionTop: Int,
            onDismiss: () -> Unit, onWithdraw: () -> Unit = {}
        ) {
            activity ?: return
            // A new dialog is built for each call, and onWithdraw defaults to a no-op, so callers
            // of showDialog get only the dismiss callback.
            XPopup.Builder(activity).asCustom(ChatGroupRedArrivedDialog(activity, userMoney, getMoney, onDismiss, onWithdraw)).show()
        }

        fun showDialog(activity: Activity?, userMoney: String, getMoney: String, moneyRegionTop: Int, onDismiss: () -> Unit) =
            show(activity, userMoney, getMoney, moneyRegionTop, onDismiss)
    }

    override fun getImplLayoutId(): Int = R.layout.chat_group_dialog_red_arrived

    override fun onCreate() {
        super.onCreate()
        // BigDecimal keeps cents exact: "1.20" plus "0.35" shows 1.55, and text that fails to
        // parse counts as zero rather than throwing.
        val balance = (userMoney.toBigDecimalOrNull() ?: BigDecimal.ZERO) + (getMoney.toBigDecimalOrNull() ?: BigDecimal.ZERO)
        popupImplView.requireViewById<TextView>(R.id.tvArrivedMoney).text = "+${getMoney}元"
        // toPlainString avoids scientific notation for large or tiny sums.
        popupImplView.requireViewById<TextView>(R.id.tvArrivedBalance).text = "当前余额 ${balance.toPlainString()}元"
        popupImplView.requireViewById<TextView>(R.id.tvArrivedClose).setOnClickListener { dismiss() }
        // This button calls dismiss first, the same as the close button, and then calls
        // withdrawListener as well, so a withdraw tap reaches both callbacks.
        popupImplView.requireViewById<TextView>(R.id.tvArrivedWithdraw).setOnClickListener {
            dismiss()
            withdrawListener()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        dismissListener()
    }
}
