/*
 * Shows a confirm page in the shared home_dialog layout. On confirm it asks the server to log out
 * the stored user id. The local store is cleared and the activity finished only after the server
 * answers with success.
 */
package com.garrilix.common.destroy

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.HomeApi
import com.garrilix.common.network.Status
import com.garrilix.common.network.request
import com.garrilix.feed.R
import kotlinx.coroutines.launch
import unnamed.ToastUtils
import unnamed.UserInfoStore

/** Log-out: tells the user what it does, confirms with the server, clears the stored user and closes. */
class LogOutFragment : Fragment(R.layout.home_dialog) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.dialogTitle).text = "注销账号"
        view.findViewById<TextView>(R.id.dialogContent).text =
            "注销后将退出当前账号，本机保存的账号信息会被清除。"
        // Cancel finishes the whole hosting activity rather than only removing the fragment.
        view.findViewById<TextView>(R.id.dialogCancel).apply { text = "再想想"; setOnClickListener { activity?.finish() } }
        view.findViewById<TextView>(R.id.dialogConfirm).apply { text = "确认注销"; setOnClickListener { logOut() } }
    }

    private fun logOut() {
        // Runs in the view lifecycle scope, so if the view is destroyed the coroutine is cancelled
        // before the store is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            val store = UserInfoStore.getInstance()
            // A missing user id is sent as an empty string instead of skipping the call.
            val r = request { ApiClient.create(HomeApi::class.java).logout(store.userId ?: "") }
            // On failure the server message is shown and the stored user is kept.
            if (r.status != Status.SUCCESS) {
                ToastUtils.showShort(r.msg)
                return@launch
            }
            store.clear()
            ToastUtils.showShort("账号已注销")
            activity?.finish()
        }
    }
}
