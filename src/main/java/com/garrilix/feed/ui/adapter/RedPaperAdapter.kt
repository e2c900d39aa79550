package com.garrilix.feed.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.feed.R

/** The home's red-paper groups: the group name, and whether the user has opened it. */
class RedPaperAdapter : BaseQuickAdapter<DDHLMainModel.Result.MyList, BaseViewHolder>(R.layout.item_red_paper) {
    override fun convert(holder: BaseViewHolder, item: DDHLMainModel.Result.MyList) {
        holder.setText(R.id.tvGroupName, item.name)
        // click drives both the label and the selected style, so the two always agree.
        holder.setText(R.id.tvRedState, if (item.click) "已查看" else "抢红包")
        holder.getView<View>(R.id.tvRedState).isSelected = item.click
    }
}
