package unnamed

/** The one app config; the home screen loads it from the server and sets it here. */
object AppConfigManager {
    /**
     * Holds the defaults until a config is set.
     */
    private var config = AppConfigBean()

    fun getConfig(): AppConfigBean = config

    fun setConfig(bean: AppConfigBean?) {
        // A null bean keeps the previous config, so getConfig never returns null.
        if (bean != null) config = bean
    }
}

/**
 * Same config under other names.
 */
object AppConfigHolder {
    val config: AppConfigBean get() = AppConfigManager.getConfig()
}

object GlobalUtil {
    val appConfig: AppConfigBean get() = AppConfigManager.getConfig()
}
