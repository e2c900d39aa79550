/*
 * A centred popup on the shared home_dialog layout that fills its title, text and both buttons
 * when it is created. Cancel only dismisses. Confirm dismisses and then runs the callback given at
 * construction.
 */
package com.garrilix.feed.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView

/** Tells what the app's permissions are used for; its button runs [callback] (the system settings page). */
@SuppressLint("ViewConstructor")
class WithdrawPrivacyDialog(activity: Activity, private val callback: () -> Unit) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.home_dialog

    override fun onCreate() {
        super.onCreate()
        // The texts are set in code, so whatever home_dialog holds is overwritten.
        findViewById<TextView>(R.id.dialogTitle).text = "隐私设置"
        findViewById<TextView>(R.id.dialogContent).text =
            "本应用使用以下权限：\n· 网络：加载红包、群聊和提现信息\n· 电话状态：识别设备，保障账号和提现安全\n你可以在系统设置中查看或关闭这些权限。"
        findViewById<TextView>(R.id.dialogCancel).apply { text = "取消"; setOnClickListener { dismiss() } }
        findViewById<TextView>(R.id.dialogConfirm).apply {
            text = "去设置"
            // Dismiss comes first, so the popup is already closing when the callback runs.
            setOnClickListener { dismiss(); callback() }
        }
    }
}
