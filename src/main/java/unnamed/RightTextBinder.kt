/*
 * Shows MessageRightTextBean rows in the shared ChatMessageHolder, aligned to the end side with
 * the chat_bubble_right colour and no label after the sender's name.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import me.drakeet.multitype.ItemViewBinder

class RightTextBinder : ItemViewBinder<MessageRightTextBean, ChatMessageHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ChatMessageHolder(inflater, parent, Gravity.END, R.color.chat_bubble_right)

    override fun onBindViewHolder(holder: ChatMessageHolder, item: MessageRightTextBean) = holder.show(item)
}
