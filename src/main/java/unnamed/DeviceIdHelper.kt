package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import com.garrilix.common.app.TrackConfig

object DeviceIdHelper {
    fun getInstance() = this

    /** The IMEIs of both SIM slots ("" where not readable, e.g. without the phone permission). */
    fun getImei(callback: (String, String) -> Unit) {
        val tm = TrackConfig.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any exception, such as a missing permission or an absent slot, gives "".
        val imei = { slot: Int -> runCatching { tm.getImei(slot) }.getOrNull() ?: "" }
        // The callback runs at once, before getImei returns.
        callback(imei(0), imei(1))
    }
}
