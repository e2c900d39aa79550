package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** yyyy-MM-dd of today. */
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** True when time (ms) falls on today. */
    fun isSameDay(time: Long): Boolean =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time)) == getCurrentDate()

    /** True the first time it is asked for this id on a day; it remembers the day. */
    fun isNewDay(id: Int): Boolean {
        // One key per id: id 3 stores today's date under "KEY_NEW_DAY_3".
        val key = "KEY_NEW_DAY_$id"
        // Dates are compared in the device time zone, so a new day starts at local midnight.
        if (SpUtils.getString(key) == getCurrentDate()) return false
        // Stored before returning, so a second call the same day returns false.
        SpUtils.putString(key, getCurrentDate())
        return true
    }
}

typealias TimeHelper = TimeUtils

typealias DateUtils = TimeUtils
