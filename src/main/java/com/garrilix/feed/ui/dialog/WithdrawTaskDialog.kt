/*
 * A centred popup that can only be made through Build, because its constructor is private. Build
 * collects the type and an optional listener, and create supplies the activity, the amount and the
 * two video counts. At creation the texts are filled and the single button's listener is attached.
 * That listener leads to onWatchClick.
 */
package com.garrilix.feed.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView

/** 看视频提现弹框: one button, "看视频", which reports 1 to the listener. */
@SuppressLint("ViewConstructor")
class WithdrawTaskDialog private constructor(
    activity: Activity, private val type: Int, private val listener: ((Int) -> Unit)?,
    private val money: String, private val dayVideo: Int, private val needVideo: Int
) : CenterPopupView(activity) {

    class Build {
        /** 0 Alipay, 1 WeChat. */
        private var type = 1
        private var listener: ((Int) -> Unit)? = null

        fun setType(type: Int) {
            this.type = type
        }

        fun setListener(listener: (Int) -> Unit) {
            this.listener = listener
        }

        /**
         * Each create call copies the builder's current type and listener, so changing them later
         * does not affect dialogs already made.
         */
        fun create(activity: Activity, money: String, dayVideo: Int, needVideo: Int) =
            WithdrawTaskDialog(activity, type, listener, money, dayVideo, needVideo)
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_task

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Only type 0 names 支付宝; any other value, such as 2, names 微信.
        findViewById<TextView>(R.id.titleTv).text = "提现${money}元到${if (type == 0) "支付宝" else "微信"}"
        // For example, dayVideo 3 and needVideo 5 show "3/5". The counts are not checked against
        // each other.
        findViewById<TextView>(R.id.contentTv).text = "今日已看视频 $dayVideo/$needVideo 个，看满即可提现"
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener(`WithdrawTaskDialog$1`(this))
    }

    fun onWatchClick() {
        dismiss()
        // The listener runs after the dismiss. With no listener set, the tap only closes the
        // popup.
        listener?.invoke(1)
    }
}
