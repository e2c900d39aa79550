/*
 * Typed get and put helpers over the private app_sp preferences file; puts write with apply, so
 * the value is in memory at once and on disk later.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.garrilix.common.app.TrackConfig

/** The app's key-value store (SharedPreferences). */
object SpUtils {
    /**
     * Fetched from the app context on every access; the platform caches the instance per file
     * name.
     */
    private val sp: SharedPreferences
        get() = TrackConfig.appContext.getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    fun getInt(key: String, def: Int = 0): Int = sp.getInt(key, def)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getLong(key: String, def: Long = 0L): Long = sp.getLong(key, def)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    /**
     * A stored null falls back to def, so callers always get a non-null string.
     */
    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
}

typealias SpHelper = SpUtils

typealias CacheUtil = SpUtils
