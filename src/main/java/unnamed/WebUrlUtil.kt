package unnamed

import android.net.Uri
import com.garrilix.common.app.TrackConfig
import com.garrilix.feed.R

/** The app's web pages on its server, by name. */
object WebUrlUtil {
    /**
     * The name is percent-encoded, so "a b" becomes "a%20b". The base url must end with "/".
     */
    fun getUrl(name: String): String =
        TrackConfig.appContext.getString(R.string.server_base_url) + "h5/" + Uri.encode(name)
}
