package unnamed

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    /** Null when the text is empty or not JSON of that class. */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = try {
        // Null or empty text makes Gson return null itself rather than throw.
        gson.fromJson(json, clazz)
    } catch (e: Exception) {
        null
    }
}
