package com.garrilix.common.app

import android.content.Context

/**
 * App-wide state: the application context (set by the Application) and the home popup queue.
 */
class TrackConfig private constructor() {
    private var homePopupPending = false

    /** True while another home popup (the WeChat sign-in) holds the home popup back. */
    fun isHomePopupPending(): Boolean {
        return homePopupPending
    }

    fun setHomePopupPending(pending: Boolean) {
        homePopupPending = pending
    }

    companion object {
        /**
         * Must be set before ApiClient or ToastHelper is first used; reading it earlier throws.
         */
        lateinit var appContext: Context

        /**
         * One instance per process; the pending flag lives only in memory.
         */
        private val instance = TrackConfig()

        @JvmStatic
        fun getInstance(): TrackConfig {
            return instance
        }
    }
}
