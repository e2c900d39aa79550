package com.garrilix.feed.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.feed.R
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.PrivacyAgreement

/** The launcher: shows the home feed, and asks for the privacy agreement on each launch until it is recorded. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After recreation the manager restores the fragment, and
        // replacing it again would add a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, FeedHomeFragment()).commit()
        }
    }

    /** After onStart has laid out the home, so that the popup lies over it. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Checked on every onPostCreate, so a recreation before agreeing asks again.
        if (!PrivacyAgreement.isAgreed()) XPopup.Builder(this).asCustom(PrivacyPopup(this)).show()
    }

    /** "同意" records the agreement; "不同意" only closes, so the next launch asks again. */
    @SuppressLint("ViewConstructor")
    private class PrivacyPopup(activity: Activity) : CenterPopupView(activity) {
        override fun getImplLayoutId(): Int = R.layout.home_dialog

        override fun onCreate() {
            super.onCreate()
            findViewById<TextView>(R.id.dialogTitle).text = "用户协议与隐私政策"
            findViewById<TextView>(R.id.dialogContent).text = "我们依据《用户协议》与《隐私政策》保护你的个人信息，请阅读并同意。"
            findViewById<TextView>(R.id.dialogCancel).apply { text = "不同意"; setOnClickListener { dismiss() } }
            findViewById<TextView>(R.id.dialogConfirm).apply {
                text = "同意"
                setOnClickListener { dismiss(); PrivacyAgreement.agree() }
            }
        }
    }
}
