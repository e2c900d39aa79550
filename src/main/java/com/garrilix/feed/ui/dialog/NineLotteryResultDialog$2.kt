/*
 * Sends a tap on the gold dialog's confirm button through the same two advice layers as its close
 * button. The body calls confirm, which reports onConfirm to the listener and then dismisses while
 * allowing state loss. The button is only visible when showRed was set before the view was
 * created.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.CLOSURE_FLAGS
import unnamed.ClickJoinPoint
import unnamed.ClickTrackAspect
import unnamed.SingleClickAspect

/** The lottery gold dialog's confirm button. */
class `NineLotteryResultDialog$2`(val dialog: NineLotteryGoldDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ClickTrackAspect.aroundClick(
            NineLotteryResultDialog2ClickInvokerThrowing(arrayOf(this, view, ClickJoinPoint.of(this, view)))
                .linkClosureAndJoinPoint(CLOSURE_FLAGS))
    }

    companion object {
        /**
         * The !! checks throw NullPointerException if any argument is null.
         */
        @JvmStatic fun onClickThrowing(target: `NineLotteryResultDialog$2`?, view: View?, jp: JoinPoint?) {
            SingleClickAspect.aroundSingleClick(
                NineLotteryResultDialog2ClickInvoker(arrayOf(target!!, view!!, jp!!)).linkClosureAndJoinPoint(CLOSURE_FLAGS))
        }

        /** The click's own body. */
        @JvmStatic fun onClick(target: `NineLotteryResultDialog$2`?, view: View?, jp: JoinPoint?) {
            // A null target or fragment skips both the listener and the dismiss.
            target?.dialog?.confirm()
        }
    }
}
