/*
 * Keeps the signed-in user's id, nickname and head image as preference strings; LoginUtils counts
 * a user as signed in while the stored id is non-empty.
 */
package unnamed

/** The signed-in user, kept in preferences. */
object UserInfoStore {
    fun getInstance() = this

    /**
     * Setting null stores an empty string, and an unset key reads back empty too, so the getters
     * never return null despite the type.
     */
    var userId: String?
        get() = SpUtils.getString("KEY_USER_ID")
        set(value) = SpUtils.putString("KEY_USER_ID", value ?: "")

    var nickname: String?
        get() = SpUtils.getString("KEY_USER_NICKNAME")
        set(value) = SpUtils.putString("KEY_USER_NICKNAME", value ?: "")

    var headImg: String?
        get() = SpUtils.getString("KEY_USER_HEAD_IMG")
        set(value) = SpUtils.putString("KEY_USER_HEAD_IMG", value ?: "")

    val name: String? get() = nickname

    val avatar: String? get() = headImg

    /** Log-out: forgets the user. */
    fun clear() {
        userId = null
        nickname = null
        headImg = null
    }
}

typealias UserInfoHelper = UserInfoStore

object LoginUtils {
    fun isLogin(): Boolean = !UserInfoStore.userId.isNullOrEmpty()
}
