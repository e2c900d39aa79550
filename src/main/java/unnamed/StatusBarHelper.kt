/*
 * Status bar handling for pages: edge-to-edge with a transparent bar, dark icons, hiding the
 * system bars, and reading the bar's height. A null activity or window makes a call return, and a
 * null context falls back to the app context.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.garrilix.common.app.TrackConfig

object StatusBarHelper {
    /** Lets the page draw under a transparent status bar. */
    fun setTranslucent(activity: Activity?) {
        val window = activity?.window ?: return
        // Turning off decor fitting lets content lay out behind the bar, so the transparent colour
        // shows the page beneath.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    fun init(activity: Activity?) = setTranslucent(activity)

    fun refresh(activity: Activity?) = setTranslucent(activity)

    /** Dark status bar icons. */
    fun setLightMode(activity: Activity?) {
        val window = activity?.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
    }

    fun hideSystemBars(window: Window?) {
        window ?: return
        WindowCompat.getInsetsController(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars come back briefly on a swipe from the edge and then hide again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    fun getHeight(context: Context?): Int {
        val res = (context ?: TrackConfig.appContext).resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Reads the platform dimen by name; if it is missing, 0 is returned.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

typealias StatusBarUtils = StatusBarHelper
