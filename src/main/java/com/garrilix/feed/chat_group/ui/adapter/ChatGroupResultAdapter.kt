/*
 * Binds each ChatGroupResultBean.UserRedBean row into the chat_group_result_item layout through
 * data binding, using the holder that BaseQuickAdapter creates.
 */
package com.garrilix.feed.chat_group.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.feed.R
import com.garrilix.feed.databinding.ChatGroupResultItemBinding

class ChatGroupResultAdapter :
    BaseQuickAdapter<ChatGroupResultBean.UserRedBean, BaseDataBindingHolder<ChatGroupResultItemBinding>>(
        R.layout.chat_group_result_item
    ) {

    override fun convert(holder: BaseDataBindingHolder<ChatGroupResultItemBinding>, item: ChatGroupResultBean.UserRedBean) {
        val binding = holder.dataBinding
        // Applying the bindings right away means a recycled holder shows this item in the current
        // frame, not the previous item's values.
        binding?.setItem(item)
        binding?.executePendingBindings()
    }

}
