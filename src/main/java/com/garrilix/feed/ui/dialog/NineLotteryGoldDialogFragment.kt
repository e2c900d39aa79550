package com.garrilix.feed.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garrilix.feed.R

/**
 * The lottery's gold prize. Its close button (NineLotteryResultDialog$1) and, when showRed is set,
 * its button that turns the gold into a red envelope (NineLotteryResultDialog$2) report to the
 * GoldDialogListener, then close it. Closed any other way (back), it runs the setOnDismiss action.
 */
class NineLotteryGoldDialogFragment : DialogFragment() {
    interface GoldDialogListener {
        fun onClose()
        fun onConfirm()
    }

    /**
     * Read only in onCreateView: set it before the view is made, because later changes do not
     * reach a view already made.
     */
    var showRed = false
    private var goldListener: GoldDialogListener? = null
    private var onDismiss: (() -> Unit)? = null

    fun setOnDismiss(action: () -> Unit) {
        onDismiss = action
    }

    fun setGoldListener(listener: GoldDialogListener) {
        goldListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_nine_lottery_gold, container, false)
        val closeTv: View = view.findViewById(R.id.goldCloseTv)
        val confirmTv: View = view.findViewById(R.id.goldConfirmTv)
        closeTv.setOnClickListener(`NineLotteryResultDialog$1`(this))
        confirmTv.setOnClickListener(`NineLotteryResultDialog$2`(this))
        confirmTv.visibility = if (showRed) View.VISIBLE else View.GONE
        return view
    }

    fun close() {
        // The listener runs first, while the dialog is still shown; dismissAllowingStateLoss then
        // closes it even after the host's state is saved.
        goldListener?.onClose()
        dismissAllowingStateLoss()
    }

    fun confirm() {
        goldListener?.onConfirm()
        dismissAllowingStateLoss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs only on cancel, such as back. The buttons dismiss without cancelling, so onDismiss
        // does not run for them.
        onDismiss?.invoke()
    }

    companion object {
        fun newInstance() = NineLotteryGoldDialogFragment()
    }
}
