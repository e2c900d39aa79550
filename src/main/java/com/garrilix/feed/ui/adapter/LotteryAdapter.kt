/*
 * Backs a GridView with a fixed list of prize cells; getView reuses recycled views and writes each
 * cell's title and lit state.
 */
package com.garrilix.feed.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garrilix.common.bean.LotteryData
import com.garrilix.feed.R

/** The lottery grid's cells: each shows its prize, the lit one as selected. */
class LotteryAdapter(private val context: Context?, private val list: List<LotteryData>) : BaseAdapter() {
    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A null context falls back to the parent's, and the cast requires the root of
        // item_lottery to be a TextView.
        val view = (convertView ?: LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.item_lottery, parent, false)) as TextView
        view.text = list[position].title
        // Selection is rewritten on every bind, since a recycled cell keeps its last state.
        view.isSelected = list[position].isSelect
        return view
    }
}
