package unnamed

import android.app.Activity
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter

/** A task code shows that code's interstitial. */
object TaskUtils {
    fun showTask(activity: Activity?, code: Int) {
        activity ?: return
        InterFullSinglePresenter.getInstance(activity).showAd(code, activity)
    }
}

object TaskHelper {
    fun trigger(activity: Activity?, code: Int) = TaskUtils.showTask(activity, code)
}
