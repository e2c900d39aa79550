/*
 * Binding for the withdraw page: it finds the amount, detail, rule, list and withdraw views plus
 * two included groups for the tabs and the red-envelope animation, and click wires six of them to
 * the fragment's proxy.
 */
package com.garrilix.feed.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.garrilix.feed.R
import com.garrilix.feed.ui.fragment.FeedWithdrawFragment
import com.garrilix.mvvm.base.BaseBinding

class FragmentWithdrawFeedBinding(root: View) : BaseBinding(root) {
    /**
     * Holders for the included layouts, which look up their views inside each include's root
     * rather than the page root.
     */
    class TabLayout(val root: View) {
        val tabOneBg: View = root.findViewById(R.id.tabOneBg)
        val tabTwoBg: View = root.findViewById(R.id.tabTwoBg)
        val tabOneText: TextView = root.findViewById(R.id.tabOneText)
        val tabTwoText: TextView = root.findViewById(R.id.tabTwoText)
    }

    class RedLayout(val root: View) {
        val redAnim: LottieAnimationView = root.findViewById(R.id.redAnim)
        val redAddText: TextView = root.findViewById(R.id.redAddText)
        val redTotalText: TextView = root.findViewById(R.id.redTotalText)
    }

    val moneyText: TextView = find(R.id.moneyText)
    val detailText: TextView = find(R.id.detailText)
    val ruleText: TextView = find(R.id.ruleText)
    val recycler: RecyclerView = find(R.id.recycler)
    val withdrawButton: TextView = find(R.id.withdrawButton)
    /**
     * It is private, so the close button is reachable only through the listener that click
     * installs.
     */
    private val closeBtn: View = find(R.id.closeBtn)
    val tabLayout = TabLayout(find(R.id.tabLayout))
    /**
     * Both holders are built after the page-level finds and need their include ids present at
     * construction.
     */
    val redLayout = RedLayout(find(R.id.redLayout))

    /**
     * Each assignment rebinds all six listeners to the new proxy, and a null proxy leaves them
     * inert.
     */
    var click: FeedWithdrawFragment.ClickProxy? = null
        set(value) {
            field = value
            withdrawButton.setOnClickListener { value?.onWithdrawClick() }
            tabLayout.tabOneBg.setOnClickListener { value?.onTabOneClick() }
            tabLayout.tabTwoBg.setOnClickListener { value?.onTabTwoClick() }
            closeBtn.setOnClickListener { value?.onCloseClick() }
            detailText.setOnClickListener { value?.onDetailClick() }
            ruleText.setOnClickListener { value?.onRuleClick() }
        }
}
