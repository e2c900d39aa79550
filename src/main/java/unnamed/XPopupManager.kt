/*
 * Shows an update prompt over a fragment's activity. showUpdateInfoPopup wraps a private
 * CenterPopupView in an XPopup, and that view fills the home_dialog layout from an UpdateInfoBean.
 * The cancel button only dismisses the prompt. The confirm button dismisses it and then, if the
 * bean has a url, sends the url to ACTION_VIEW.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class XPopupManager {
    /** Shows the newer version's name and notes; "update" opens its download address. */
    fun showUpdateInfoPopup(fragment: Fragment, bean: UpdateInfoBean) {
        // A fragment that is not attached to an activity has no context to show a popup in, so the
        // call does nothing in that case.
        val activity = fragment.activity ?: return
        XPopup.Builder(activity).asCustom(UpdateInfoPopup(activity, bean)).show()
    }

    @SuppressLint("ViewConstructor")
    private class UpdateInfoPopup(activity: Activity, private val bean: UpdateInfoBean) : CenterPopupView(activity) {
        override fun getImplLayoutId(): Int = R.layout.home_dialog

        override fun onCreate() {
            super.onCreate()
            // versionName is used when present; when it is null, the title falls back to the
            // numeric version, so a bean with version 2 and no name reads v2.
            findViewById<TextView>(R.id.dialogTitle).text = "发现新版本 v${bean.versionName ?: bean.version}"
            findViewById<TextView>(R.id.dialogContent).text = bean.content ?: ""
            findViewById<TextView>(R.id.dialogCancel).apply { text = "以后再说"; setOnClickListener { dismiss() } }
            findViewById<TextView>(R.id.dialogConfirm).apply {
                text = "立即更新"
                setOnClickListener {
                    dismiss()
                    // Without a url the button only closes the prompt. ACTION_VIEW lets the system
                    // pick which app opens the address.
                    bean.url?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                }
            }
        }
    }
}
