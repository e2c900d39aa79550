/*
 * Sends a tap on the withdraw task dialog's button through ClickTrackAspect.aroundClick, then
 * through SingleClickAspect.aroundSingleClick in onClickThrowing. Each layer gets an invoker
 * holding the listener, the view and a join point. The static onClick calls the dialog's
 * onWatchClick.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.CLOSURE_FLAGS
import unnamed.ClickJoinPoint
import unnamed.ClickTrackAspect
import unnamed.SingleClickAspect

/** The "看视频" button's listener, guarded by the click advices. */
class `WithdrawTaskDialog$1`(val dialog: WithdrawTaskDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        ClickTrackAspect.aroundClick(
            WithdrawTaskDialog1ClickInvokerThrowing(arrayOf(this, view, ClickJoinPoint.of(this, view)))
                .linkClosureAndJoinPoint(CLOSURE_FLAGS))
    }

    companion object {
        /**
         * The !! checks throw NullPointerException for any null argument.
         */
        @JvmStatic fun onClickThrowing(target: `WithdrawTaskDialog$1`?, view: View?, jp: JoinPoint?) {
            SingleClickAspect.aroundSingleClick(
                WithdrawTaskDialog1ClickInvoker(arrayOf(target!!, view!!, jp!!)).linkClosureAndJoinPoint(CLOSURE_FLAGS))
        }

        /** The click's own body. */
        @JvmStatic fun onClick(target: `WithdrawTaskDialog$1`?, view: View?, jp: JoinPoint?) {
            // A null target or dialog means neither the dismiss nor the listener call happens.
            target?.dialog?.onWatchClick()
        }
    }
}
