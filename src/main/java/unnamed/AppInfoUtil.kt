/*
 * Reads this app's version name and code from the package manager's info for its own package.
 */
package unnamed

import com.garrilix.common.app.TrackConfig

private fun packageInfo() = TrackConfig.appContext.let { it.packageManager.getPackageInfo(it.packageName, 0) }

object AppInfoUtil {
    fun getVersionName(): String = packageInfo().versionName ?: ""
}

@Suppress("DEPRECATION")
fun getVersionCode(): Int = packageInfo().versionCode
