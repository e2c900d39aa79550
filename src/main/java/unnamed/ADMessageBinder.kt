/*
 * Shows ad messages in the chat list through the shared ChatMessageHolder, on the start side with
 * the chat_ad bubble colour.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import me.drakeet.multitype.ItemViewBinder

/** The ad message the chat inserts every appear_ad_msg_num messages. */
class ADMessageBinder : ItemViewBinder<MessageLeftADBean, ChatMessageHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ChatMessageHolder(inflater, parent, Gravity.START, R.color.chat_ad)

    /**
     * The label follows the sender's name, so a sender named X shows as "X · 广告".
     */
    override fun onBindViewHolder(holder: ChatMessageHolder, item: MessageLeftADBean) = holder.show(item, " · 广告")
}
