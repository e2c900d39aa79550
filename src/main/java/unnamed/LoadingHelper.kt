/*
 * show always dismisses the previous dialog first, so at most one is held.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/** One loading dialog with a text. */
object LoadingHelper {
    private var dialog: Dialog? = null

    fun show(activity: Activity, text: String) {
        dismiss()
        dialog = Dialog(activity).apply {
            setContentView(TextView(activity).apply {
                this.text = text
                setPadding(60, 40, 60, 40)
            })
            show()
        }
    }

    fun current(): Dialog? = dialog

    fun dismiss(loading: Dialog? = dialog) {
        if (loading?.isShowing == true) loading.dismiss()
        // Only the held dialog clears the field, so dismissing an older reference leaves the newer
        // one tracked.
        if (loading == dialog) dialog = null
    }
}
