package unnamed

import android.app.Activity
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter

/** A task code shows that code's interstitial. */
object TaskUtils {
    fun showTask(activity: Activity?, code: Int) {
        // Without an activity nothing is shown.
        activity ?: return
        InterFullSinglePresenter.getInstance(activity).showAd(code, activity)
    }

    /** Plays the reward ad of code; the listener hears its reward and its close. */
    fun showReward(activity: Activity, code: Int, listener: RewardListener) {
        val config = AdSdkConfig(activity, 5000).apply {
            configure(code, "", "")
            bindListener(listener)
        }
        // The listener reaches the ad through the config.
        BestInterFullRewardAdPresenter.getInstance(activity).showAd(activity, config.requestParams, AdLoadListener(config))
    }
}

object TaskHelper {
    fun trigger(activity: Activity?, code: Int) = TaskUtils.showTask(activity, code)
}
