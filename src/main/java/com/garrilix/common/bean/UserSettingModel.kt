package com.garrilix.common.bean

/** The settings rows from the server. */
class UserSettingModel {
    class Result(val aboutList: List<About>?) {
        /**
         * notice is a var, so a row's mark can be changed on the client after parsing.
         */
        class About(val id: Int, val text: String?, val url: String?, var notice: Boolean?)
    }
}
