package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread

object ImageLoader {
    /** Loads the image at url into view in the background; a failed load leaves the view as it is. */
    fun loadImage(context: Context?, url: String, view: ImageView) {
        // An empty url leaves the view untouched.
        if (url.isEmpty()) return
        // Each call starts a new thread; nothing is cached.
        thread {
            val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
            // Views may only be touched on the main thread, hence post.
            if (bitmap != null) view.post { view.setImageBitmap(bitmap) }
        }
    }
}
