package com.garrilix.feed

import android.net.Uri
import android.os.Looper
import com.garrilix.server.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the server stand-in at the app's setting, and lets server answers reach the main thread. */
object TestSupport {
    fun startServer() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.start(Uri.parse(app.getString(R.string.server_base_url)).port)
    }

    /** Runs the main looper until the condition holds or a few seconds pass; returns the condition. */
    fun waitFor(seconds: Int = 5, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }
}
