/*
 * Stand-in for the ad SDK's request config and reward listeners (no ad service here): the
 * presenters in com.garrilix.ad.msdk.presenter "play" each ad at once and report through these.
 */
package unnamed

import android.app.Activity
import com.garrilix.common.event.ContinueEvent
import org.greenrobot.eventbus.EventBus

/** What the app hears from a reward ad. */
interface RewardListener {
    fun onReward() {}

    fun onAdClose() {}
}

/** One ad request: the ad code and the listener to tell. */
class AdSdkConfig(val activity: Activity, val timeoutMs: Int) {
    var code = 0
    var listener: RewardListener? = null
    private var scene = ""
    private var extra = ""

    val requestParams: Map<String, String>
        get() = mapOf("code" to code.toString(), "scene" to scene, "extra" to extra, "timeout" to timeoutMs.toString())

    fun configure(code: Int, scene: String, extra: String) {
        this.code = code
        this.scene = scene
        this.extra = extra
    }

    fun bindListener(listener: RewardListener?) {
        this.listener = listener
    }
}

/** Passes the ad's answers to the config's listener; a closed ad posts ContinueEvent(code). */
class AdLoadListener(private val config: AdSdkConfig) {
    fun onReward() {
        config.listener?.onReward()
    }

    fun onAdClose() {
        config.listener?.onAdClose()
        EventBus.getDefault().post(ContinueEvent(config.code))
    }
}
