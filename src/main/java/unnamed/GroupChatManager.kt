/*
 * Starts ChatGroupFragment in BaseReplaceFragmentActivity with the group's type and name as
 * arguments and chat_group_is_legal_jump set true.
 */
package unnamed

import android.app.Activity
import androidx.core.os.bundleOf
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity

/** The one way into a group chat page. */
object GroupChatManager {
    /**
     * A null activity opens nothing, and with no launcher passed no result comes back.
     */
    fun openGroup(activity: Activity?, type: Int, name: String?) {
        BaseReplaceFragmentActivity.start(ChatGroupFragment().apply {
            arguments = bundleOf(
                "chat_group_type" to type,
                "chat_group_name" to name,
                "chat_group_is_legal_jump" to true
            )
        }, activity, null)
    }
}
