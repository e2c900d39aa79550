/*
 * Binding for the home feed page: views are found once, vm feeds the name, balance and
 * customer-service button from the view model, click routes the three buttons to the fragment's
 * actions, and result turns the load state into a status line.
 */
package com.garrilix.feed.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.network.ApiResult
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.feed.viewmodel.FeedHomeViewModel
import com.garrilix.mvvm.base.BaseBinding

class FragmentFeedHomeBinding(root: View) : BaseBinding(root) {
    val flTranslucent: LinearLayout = find(R.id.flTranslucent)
    val ivHead: ImageView = find(R.id.ivHead)
    val ivTitleAction: ImageView = find(R.id.ivTitleAction)
    val homeAnchor: View = find(R.id.homeAnchor)
    val gpMain: LinearLayout = find(R.id.gpMain)
    val rvRedPaper: RecyclerView = find(R.id.rvRedPaper)
    private val tvName: TextView = find(R.id.tvName)
    private val tvMoney: TextView = find(R.id.tvMoney)
    private val tvHomeMsg: TextView = find(R.id.tvHomeMsg)
    private val btnKefu: View = find(R.id.btnKefu)

    var vm: FeedHomeViewModel? = null
        set(value) {
            field = value
            // A null vm returns early, leaving whatever an earlier vm bound.
            value ?: return
            value.userNameData().showIn(tvName)
            value.userMoneyData().showIn(tvMoney)
            // Without a lifecycleOwner the setter returns here, so the kefu button keeps its
            // current visibility, while the name and balance are already bound.
            value.kefuEnabledData().observe(lifecycleOwner ?: return) {
                // Only true shows the button; false and null hide it.
                btnKefu.visibility = if (it == true) View.VISIBLE else View.GONE
            }
        }

    var click: FeedHomeFragment.ClickActions? = null
        set(value) {
            field = value
            // Each assignment replaces the earlier listeners, and each listener captures the value
            // assigned.
            find<View>(R.id.btnSettings).setOnClickListener { value?.openSettings() }
            btnKefu.setOnClickListener { value?.openCustomerService() }
            find<View>(R.id.btnWithdraw).setOnClickListener { value?.openWithdrawEntry() }
        }

    /** Loading and error states show as a line of text above the list. */
    var result: ApiResult<DDHLMainModel.Result>? = null
        set(value) {
            field = value
            tvHomeMsg.text = when (value?.status) {
                Status.LOADING -> "加载中…"
                // An ERROR with a null msg shows the fallback text, while an empty msg yields
                // empty text and so hides the line.
                Status.ERROR -> value.msg ?: "加载失败"
                else -> ""
            }
            // Visibility follows the text, so success and a null result both hide the line.
            tvHomeMsg.visibility = if (tvHomeMsg.text.isEmpty()) View.GONE else View.VISIBLE
        }

    /** The layout's proxy variable; no expression of the layout reads it. */
    fun setProxy(proxy: FeedHomeFragment?) {}

    companion object {
        /**
         * Inflates fragment_feed_home through DataBindingUtil.
         */
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentFeedHomeBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_feed_home, parent, attach)
    }
}
