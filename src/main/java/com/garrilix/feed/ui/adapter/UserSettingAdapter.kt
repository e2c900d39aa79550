/*
 * Binds each settings row's text and shows its notice dot only when notice is true.
 */
package com.garrilix.feed.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.feed.R

/** The settings rows; a row with `notice` shows a red dot. */
class UserSettingAdapter : BaseQuickAdapter<UserSettingModel.Result.About, BaseViewHolder>(R.layout.item_user_setting) {
    override fun convert(holder: BaseViewHolder, item: UserSettingModel.Result.About) {
        holder.setText(R.id.tvSettingText, item.text)
        // Null and false both hide the dot.
        holder.setGone(R.id.vNoticeDot, item.notice != true)
    }
}
