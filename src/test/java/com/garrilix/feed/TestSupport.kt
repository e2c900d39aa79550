package com.garrilix.feed

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import androidx.core.view.children
import com.garrilix.server.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the server stand-in at the app's setting, and lets server answers reach the main thread. */
object TestSupport {
    fun startServer() {
        val app = RuntimeEnvironment.getApplication()
        // The port comes from server_base_url, so the app's requests reach the server started
        // here.
        StandInServer.start(Uri.parse(app.getString(R.string.server_base_url)).port)
    }

    /** Runs the main looper until the condition holds or a few seconds pass; returns the condition. */
    fun waitFor(seconds: Int = 5, condition: () -> Boolean): Boolean {
        // A wall-clock deadline: server answers come on other threads, so real time must pass
        // between rounds.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        // One last idle and check after the deadline, so an answer that came during the final
        // sleep still counts.
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /** waitFor, with the main looper's clock moved on by millis each round, so that delays and timers run. */
    fun waitWhileClockRuns(millis: Long = 100, condition: () -> Boolean) =
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); condition() }

    /** The popups of type T laid over the activity's content. */
    inline fun <reified T> popups(activity: Activity): List<T> =
        activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<T>().toList()
}
