/*
 * Shows the outcome of opening a red envelope from a JSON argument parsed once in onViewCreated;
 * the back button and the system back both go through back, which hands the amount to the host
 * activity as its result and finishes it.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.adapter.ChatGroupResultAdapter
import unnamed.GsonUtils

/**
 * The red result page: the amount taken and who took what, from the "chat_group_take_red_result"
 * JSON. Going back returns RESULT_OK with the amount as "chat_group_get_money".
 */
class ChatGroupResultFragment : Fragment(R.layout.chat_group_result_fragment) {
    private var bean: ChatGroupResultBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bean = GsonUtils.fromJson(arguments?.getString("chat_group_take_red_result"), ChatGroupResultBean::class.java)
        // Only is_newer_red == true picks the newcomer title; false or a null bean shows the
        // details title.
        view.requireViewById<TextView>(R.id.tvResultTitle).text = if (bean?.is_newer_red == true) "新人红包" else "红包详情"
        view.requireViewById<TextView>(R.id.tvResultMoney).text = bean?.hongbao_money
        view.requireViewById<RecyclerView>(R.id.rvResult).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ChatGroupResultAdapter().apply { setList(bean?.list) }
        }
        view.requireViewById<View>(R.id.tvResultBack).setOnClickListener { back() }
        // The callback is bound to viewLifecycleOwner, so it goes away with the view and is not
        // stacked up each time the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { back() }
    }

    private fun back() {
        requireActivity().run {
            // A missing bean or amount reports "0.00", so the caller receives a value on this
            // path.
            setResult(Activity.RESULT_OK, Intent().putExtra("chat_group_get_money", bean?.hongbao_money ?: "0.00"))
            finish()
        }
    }
}
