/*
 * Binds envelope messages to a row with the sender's name, a status text and a bubble coloured by
 * whether it can still be claimed; a tap on the bubble goes to the listener given at construction.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import me.drakeet.multitype.ItemViewBinder

/** An envelope in the chat, showing its state; a tap on it goes to the listener whatever the state. */
class RedEnvelopeBinder(private val listener: RedEnvelopeListener) :
    ItemViewBinder<MessageLeftRedEnvelopeBean, RedEnvelopeBinder.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.requireViewById(R.id.tvName)
        val bubble: View = view.requireViewById(R.id.redBubble)
        val status: TextView = view.requireViewById(R.id.tvStatus)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.chat_group_item_red_envelope, parent, false))

    override fun onBindViewHolder(holder: Holder, item: MessageLeftRedEnvelopeBean) {
        holder.name.text = item.name
        // hb_status 2 to 5 name a finished state; any other value, 1 included, shows the claim
        // prompt.
        holder.status.text = when (item.hb_status) {
            2 -> "已领取"
            3 -> "已过期"
            4 -> "已失效"
            5 -> "已领完"
            else -> "领取红包"
        }
        // Only status 1 gets the open colour, so an unknown status such as 0 shows the claim text
        // on the closed colour.
        holder.bubble.setBackgroundResource(if (item.hb_status == 1) R.color.chat_red_open else R.color.chat_red_closed)
        // Set on every bind, so a recycled row reports its current item.
        holder.bubble.setOnClickListener { listener.onRedEnvelopeClick(item) }
    }
}
