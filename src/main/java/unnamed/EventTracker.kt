package unnamed

import android.content.Context
import android.util.Log

/** Analytics events; written to the log (no analytics service here). */
object EventTracker {
    fun getInstance() = this

    /**
     * context is not read; null is accepted.
     */
    fun track(context: Context?, category: String, action: String, label: String) {
        Log.i("EventTracker", "$category/$action/$label")
    }

    fun onEvent(context: Context?, name: String) {
        Log.i("EventTracker", name)
    }
}

/** Reports of the withdraw flows; written to the log. */
object ReportHelper {
    fun report(vararg values: String) {
        // Values are joined with "/", so report("a", "b") logs "a/b".
        Log.i("ReportHelper", values.joinToString("/"))
    }

    fun clear() {
        Log.i("ReportHelper", "clear")
    }
}
