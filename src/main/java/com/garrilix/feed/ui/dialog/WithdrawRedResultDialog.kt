/*
 * A centred popup that shows the reward amount and offers two exits. Each exit dismisses first and
 * then runs only its own callback: confirm runs onEnterGroup and close runs onClose.
 */
package com.garrilix.feed.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView

/** The coin reward's red envelope: enter the group chat, or close (the withdraw dialog then plays its animation). */
@SuppressLint("ViewConstructor")
class WithdrawRedResultDialog(
    context: Context, private val money: String, private val onEnterGroup: () -> Unit, private val onClose: () -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_red_result

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // The money string is shown as given, with no number formatting. For example, "0.30" shows
        // as "+0.30元".
        findViewById<TextView>(R.id.moneyTv).text = "+${money}元"
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            dismiss()
            onEnterGroup()
        }
        findViewById<TextView>(R.id.closeBtn).setOnClickListener {
            dismiss()
            onClose()
        }
    }
}
