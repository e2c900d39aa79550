// Stand-in for JetpackMvvm's network state (me.hgj.jetpackmvvm.network.manager), which is not
// served here: the Application registers NetworkStateReceive for connectivity broadcasts, and it
// posts each change of ConnectivityManager's state to NetworkStateManager.
package me.hgj.jetpackmvvm.network.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class NetState(val isSuccess: Boolean = true)

class NetStateLiveData : MutableLiveData<NetState>() {
    /** Observes while the fragment lives; the latest state comes at once. */
    fun observeInFragment(fragment: Fragment, observer: Observer<NetState>) = observe(fragment, observer)
}

class NetworkStateManager private constructor() {
    val mNetworkStateCallback = NetStateLiveData()

    companion object {
        val instance: NetworkStateManager by lazy { NetworkStateManager() }
    }
}

/** Receiver of android.net.conn.CONNECTIVITY_CHANGE; posts the state when it differs from the last. */
class NetworkStateReceive : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val connected = manager.activeNetworkInfo?.isConnected == true
        val callback = NetworkStateManager.instance.mNetworkStateCallback
        if (callback.value?.isSuccess != connected) callback.value = NetState(connected)
    }
}
