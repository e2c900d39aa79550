/*
 * Boots MainActivity under Robolectric against the server started in setUp and waits until the
 * home fragment's red-paper list has rows. It then checks that the user's name is among the
 * visible texts. Finally it prints those texts, renders the whole window into a PNG and tears the
 * activity down.
 */
package com.garrilix.feed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.app.TrackConfig
import com.garrilix.feed.ui.MainActivity
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.server.StandInServer.User
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The start command: Android launches the app, the launcher shows the home from the server
 * stand-in; the home's texts are printed and its picture saved as target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = TestSupport.startServer()

    @Test
    fun launcherShowsHomeFromServer() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The application object must be the one TrackConfig holds, which shows that app start-up
        // ran before the launcher.
        assertSame(RuntimeEnvironment.getApplication(), TrackConfig.appContext)
        // single() fails the test if the launcher hosts any fragment besides the home.
        val home = activity.supportFragmentManager.fragments.single() as FeedHomeFragment
        val rows = home.requireView().findViewById<RecyclerView>(R.id.rvRedPaper)
        // Rows appear only after the server's answer is posted back to the main thread, and
        // waitFor drives that by idling the looper.
        assertTrue(TestSupport.waitFor { (rows.adapter?.itemCount ?: 0) > 0 })
        val texts = texts(home.requireView())
        assertTrue(texts.contains(User.name))

        println("Home screen: " + texts.joinToString(" | "))
        val root = activity.window.decorView
        // The bitmap is created after setup, so the decor view already has a size; a zero width or
        // height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Destroys the activity so that the home does not stay alive after the test.
        controller.pause().stop().destroy()
    }

    /**
     * Collects texts depth-first in child order. Any view that is not VISIBLE hides its whole
     * subtree, and blank TextViews are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }
}
