/*
 * A centered XPopup card announcing a withdrawal: onCreate fills the title, amount, pay channel
 * and tips from the constructor, then both buttons dismiss the card and report through callback;
 * the confirm path also calls onOneYuanClicked, and the close path calls the callback given to
 * setCloseCallback.
 */
package com.garrilix.common_ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 提现到账弹框. payTypeIndex 0 is Alipay, 1 WeChat; a drawable of -1 shows no pay icon (a big
 * amount under review). The bottom ad slot (adPosition, showAd) has no ad service here.
 * The confirm button reports 1, the close button 0.
 */
@SuppressLint("ViewConstructor")
class MakePaymentDialog(
    context: Context,
    private val money: String,
    private val payTypeIndex: Int,
    private val tips: String,
    adPosition: String,
    showAd: Boolean,
    private val drawable: Int = 2,
    private val btnText: String = "",
    private val isBig: Boolean = false,
    private val callback: ((Int) -> Unit)? = null,
    private val onOneYuanClicked: (() -> Unit)? = null
) : CenterPopupView(context) {

    /**
     * This is set after construction rather than in the constructor, and it runs only on the close
     * button, after callback(0).
     */
    private var closeCallback: (() -> Unit)? = null

    fun setCloseCallback(closeCallback: () -> Unit) {
        this.closeCallback = closeCallback
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_success_new

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // isBig turns the title into "under review" instead of "success".
        findViewById<TextView>(R.id.titleTv).text = if (isBig) "提现审核中" else "提现成功"
        findViewById<TextView>(R.id.moneyTv).text = "+${money}元"
        val payTypeTv = findViewById<TextView>(R.id.payTypeTv)
        // Any index other than 0 shows WeChat, not only 1.
        payTypeTv.text = if (payTypeIndex == 0) "支付宝" else "微信"
        // drawable only gates the icon, and the icon itself follows payTypeIndex, so 2 and every
        // other value except -1 behave alike.
        if (drawable != -1) {
            payTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (payTypeIndex == 0) R.mipmap.icon_success_zfb else R.mipmap.icon_success_wx, 0, 0, 0
            )
        }
        findViewById<TextView>(R.id.contentTv).text = tips
        val confirmBtn = findViewById<TextView>(R.id.confirmBtn)
        // An empty btnText keeps the layout's own button label.
        if (btnText.isNotEmpty()) confirmBtn.text = btnText
        confirmBtn.setOnClickListener {
            dismiss()
            callback?.invoke(1)
            onOneYuanClicked?.invoke()
        }
        findViewById<TextView>(R.id.closeBtn).setOnClickListener {
            dismiss()
            callback?.invoke(0)
            closeCallback?.invoke()
        }
    }
}
