/*
 * Renders each withdraw option as its amount plus either a video-progress tip or a direct-withdraw
 * tip, and mirrors the option's selection on the row.
 */
package com.garrilix.feed.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.WithdrawItemBean
import com.garrilix.feed.R

/** The withdraw options; the selected row shows as selected. */
class FeedWithdrawItemAdapter : BaseQuickAdapter<WithdrawItemBean, BaseViewHolder>(R.layout.item_withdraw_feed) {
    override fun convert(holder: BaseViewHolder, item: WithdrawItemBean) {
        holder.itemView.isSelected = item.select
        holder.setText(R.id.moneyTv, "${item.money}元")
        // A null or zero needVideo means direct withdrawal, while dayVideo 2 of needVideo 5 shows
        // "看视频 2/5".
        holder.setText(R.id.tipTv, if ((item.needVideo ?: 0) > 0) "看视频 ${item.dayVideo}/${item.needVideo}" else "直接提现")
    }
}
