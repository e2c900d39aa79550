/*
 * Screen size and dp/px conversion from display metrics; a null context falls back to the app
 * context.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import com.garrilix.common.app.TrackConfig

object ScreenUtil {
    private fun metrics(context: Context?) = (context ?: TrackConfig.appContext).resources.displayMetrics

    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels

    fun dpToPx(context: Context?, dp: Float): Int = DensityUtils.dp(context, dp)
}

typealias ScreenUtils = ScreenUtil

object DensityUtils {
    /**
     * Adding 0.5 before truncating rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 + 0.5,
     * so 28px.
     */
    fun dp(context: Context?, dp: Float): Int =
        (dp * (context ?: TrackConfig.appContext).resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Uses the system's metrics, not a context's.
     */
    fun px2dp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

typealias DimensionUtil = DensityUtils
