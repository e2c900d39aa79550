/*
 * Shows incoming chat text on the start side. LeftTextBinder builds a ChatMessageHolder with start
 * gravity and the chat_bubble colour, and the holder fills in the sender name and message on each
 * bind.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import me.drakeet.multitype.ItemViewBinder

class LeftTextBinder : ItemViewBinder<MessageLeftTextBean, ChatMessageHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ChatMessageHolder(inflater, parent, Gravity.START, R.color.chat_bubble)

    override fun onBindViewHolder(holder: ChatMessageHolder, item: MessageLeftTextBean) = holder.show(item)
}

/** A text row of the chat: the sender's name over the message bubble, on the given side. */
class ChatMessageHolder(inflater: LayoutInflater, parent: ViewGroup, gravity: Int, bubble: Int) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.chat_group_item_text, parent, false)) {
    private val name: TextView = itemView.requireViewById(R.id.tvName)
    private val msg: TextView = itemView.requireViewById(R.id.tvMsg)

    /**
     * Gravity is set on the row's root, which must be a LinearLayout or the cast throws; it moves
     * both name and bubble to one side.
     */
    init {
        (itemView as LinearLayout).gravity = gravity
        msg.setBackgroundResource(bubble)
    }

    fun show(item: ChatGroupMessageBean, label: String = "") {
        // A null name becomes empty, so a null name with the label " · 广告" shows just " · 广告".
        name.text = "${item.name ?: ""}$label"
        msg.text = item.msg
    }
}
