/*
 * True only for a non-null activity that is neither finishing nor destroyed.
 */
package unnamed

import android.app.Activity

object ActivityUtils {
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
