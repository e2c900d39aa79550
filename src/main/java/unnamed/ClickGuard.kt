package unnamed

import android.os.SystemClock
import android.view.View

/** Lets one click (or call) per key through within an interval. */
object ClickGuard {
    const val INTERVAL = 500L
    private val lastTimes = HashMap<String, Long>()

    /** False when the last passed call with this key is less than interval ms ago. */
    fun check(key: String, interval: Long = INTERVAL): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[key]
        // With interval 500 and last at 1000, a call at 1400 is refused and one at 1500 passes. A
        // key seen for the first time always passes.
        if (last != null && now - last in 0 until interval) return false
        // Only passed calls move the time. Taps every 300 ms pass at 0 and 600 and are refused at
        // 300 and 900.
        lastTimes[key] = now
        return true
    }

    /**
     * Every canClick caller shares the "click" key, so a pass anywhere blocks them all for 500 ms.
     */
    fun canClick(): Boolean = check("click")
}

typealias ThrottleUtils = ClickGuard

/** Runs action on click, dropping clicks on this view within interval ms of the last. */
fun View.throttleClick(interval: Long = ClickGuard.INTERVAL, action: (View) -> Unit) {
    // The key is per view, and its "view@" prefix keeps it apart from SingleClickAspect's
    // "single@" key for the same view.
    setOnClickListener { if (ClickGuard.check("view@" + System.identityHashCode(this), interval)) action(it) }
}

fun View.onSingleClick(action: (View) -> Unit) = throttleClick(ClickGuard.INTERVAL, action)

/** Marks a click handler as guarded against double clicks (see SingleClickAspect). */
@Target(AnnotationTarget.EXPRESSION, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class SingleClick

/** Marks a click handler as one the click aspects see. */
@Target(AnnotationTarget.EXPRESSION, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class InterceptClick
