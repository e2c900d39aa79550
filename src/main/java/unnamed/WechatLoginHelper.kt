package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.CommonApi
import com.garrilix.common.network.Status
import com.garrilix.common.network.request
import com.garrilix.sdk.AccountSdk
import kotlinx.coroutines.launch

/**
 * WeChat sign-in: startLogin asks the WeChat SDK, whose answer comes back as a BindWXEvent;
 * the page hands the event's code to handleLoginCode, which exchanges it with the server.
 */
class WechatLoginHelper(private val activity: AppCompatActivity, private val callback: WechatLoginCallback) {
    private var position: String? = null

    fun getPosition(): String? = position

    fun startLogin(position: String) {
        // Kept so the page can read through getPosition where the login began.
        this.position = position
        AccountSdk.loginWechat(activity, position)
    }

    fun handleLoginCode(code: String?) {
        // A null or empty code counts as a cancel, and the server is not asked.
        if (code.isNullOrEmpty()) {
            callback.onLoginCancelled()
            return
        }
        // Tied to the activity, so nothing is called back after it is destroyed.
        activity.lifecycleScope.launch {
            val result = request { ApiClient.create(CommonApi::class.java).wechatLogin(code) }
            if (result.status == Status.SUCCESS) {
                callback.onLoginSuccess(result.data)
            } else {
                // Any status other than success lands here; msg may be null.
                callback.onLoginFailed(result.msg)
            }
        }
    }
}
