/*
 * Hand-written binding for the chat-group page: it looks up the page's views and the included bars
 * once, and its three setters push state into them, with controller routing clicks, viewModel
 * feeding the balance text and resource driving the refresh spinner.
 */
package com.garrilix.feed.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.network.ApiResource
import com.garrilix.common.network.Status
import com.garrilix.common.widget.RefreshLayout
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.base.BaseBinding

class FragmentChatGroupBinding(root: View) : BaseBinding(root) {
    val titleText: TextView = find(R.id.titleText)
    val refreshLayout: RefreshLayout = find(R.id.refreshLayout)
    val recyclerView: RecyclerView = find(R.id.recyclerView)
    val flStatusBar: FrameLayout = find(R.id.flStatusBar)
    /**
     * The nested holders use requireViewById, so an include that lacks one of these ids fails
     * here, at construction.
     */
    val inputBar = InputBar(find(R.id.inputBar))
    val moneyRegion = MoneyRegion(find(R.id.moneyRegion))
    val includeMoneyWithdrawProgress = MoneyProgress(find(R.id.includeMoneyWithdrawProgress))

    /**
     * Each assignment re-registers all four listeners, and they capture this value, so assigning
     * null leaves listeners that do nothing.
     */
    var controller: ChatGroupFragment.Controller? = null
        set(value) {
            field = value
            find<View>(R.id.ivBack).setOnClickListener { value?.onBackClick() }
            find<View>(R.id.tvWithdraw).setOnClickListener { value?.onWithdrawClick() }
            // Sending always passes 1 to onSendClick.
            inputBar.sendView.setOnClickListener { value?.onSendClick(1) }
            moneyRegion.root.setOnClickListener { value?.onMoneyClick() }
        }

    var viewModel: ChatGroupViewModel? = null
        set(value) {
            field = value
            // A null assignment changes nothing, and a repeat assignment calls showIn again on the
            // same view.
            value?.moneyLiveData?.showIn(moneyRegion.tvMoney)
        }

    /** The page's last answer: the pull-to-refresh spinner stops once it is in. */
    var resource: ApiResource<ChatGroupPageBean>? = null
        set(value) {
            field = value
            // Only LOADING keeps the spinner on; success, error and null all switch it off.
            refreshLayout.isRefreshing = value?.status == Status.LOADING
        }

    class InputBar(val root: View) {
        val sendView: TextView = root.requireViewById(R.id.sendView)
    }

    class MoneyRegion(val root: View) {
        val tvMoney: TextView = root.requireViewById(R.id.tvMoney)
    }

    class MoneyProgress(val root: View) {
        val progressBar: ProgressBar = root.requireViewById(R.id.progressBar)
        val progressText: TextView = root.requireViewById(R.id.progressText)
    }

    companion object {
        /**
         * Inflates fragment_chat_group through DataBindingUtil with the caller's parent and attach
         * flag.
         */
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentChatGroupBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_chat_group, parent, attach)
    }
}
