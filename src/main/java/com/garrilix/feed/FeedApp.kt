/*
 * Application startup: it stores itself as TrackConfig.appContext first, then registers the
 * network-state receiver on the Application context.
 */
package com.garrilix.feed

import android.app.Application
import android.content.IntentFilter
import com.garrilix.common.app.TrackConfig
import me.hgj.jetpackmvvm.network.manager.NetworkStateReceive

class FeedApp : Application() {
    override fun onCreate() {
        super.onCreate()
        TrackConfig.appContext = this
        // Connectivity changes reach NetworkStateManager through this receiver.
        registerReceiver(NetworkStateReceive(), IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }
}
