/*
 * Stand-in for the ad SDK's presenters (no ad service here): each ad "plays" and reports closed at
 * once (on the main thread's next turn); a reward ad reports its reward first. The popup ad shows
 * nothing.
 */
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.util.Log
import android.view.View
import unnamed.AdLoadListener
import unnamed.InterAdListener
import unnamed.MainHandler

/** Reward / full-screen reward ads. */
class BestInterFullRewardAdPresenter private constructor() {
    fun showAd(activity: Activity, params: Map<String, String>, listener: AdLoadListener) {
        Log.i("AdStandIn", "reward ad $params")
        MainHandler.post {
            listener.onReward()
            listener.onAdClose()
        }
    }

    companion object {
        fun getInstance(activity: Activity) = BestInterFullRewardAdPresenter()
    }
}

/** Interstitial ads by code. */
class InterFullSinglePresenter private constructor() {
    fun showAd(code: Int, listener: InterAdListener?, activity: Activity) {
        Log.i("AdStandIn", "interstitial $code")
        MainHandler.post { listener?.onAdClose() }
    }

    fun showAd(code: Int, activity: Activity) = showAd(code, null, activity)

    companion object {
        fun getInstance(activity: Activity) = InterFullSinglePresenter()

        fun get(activity: Activity) = getInstance(activity)
    }
}

/** Full-screen video ads by code. */
class FullScreenPresenter private constructor() {
    fun showAd(code: Int, listener: InterAdListener?, activity: Activity) {
        Log.i("AdStandIn", "full screen $code")
        MainHandler.post { listener?.onAdClose() }
    }

    companion object {
        fun getInstance(activity: Activity) = FullScreenPresenter()
    }
}

/** A popup ad anchored to a view, with its items. */
class PopupPresenter(private val activity: Activity) {
    private val items = LinkedHashMap<Int, String>()

    fun addItem(id: Int, name: String) {
        items[id] = name
    }

    fun show(anchor: View, activity: Activity) {
        Log.i("AdStandIn", "popup $items")
    }
}
