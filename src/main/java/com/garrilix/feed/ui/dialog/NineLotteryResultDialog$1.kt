/*
 * Sends a tap on the lottery gold dialog's close button through ClickTrackAspect.aroundClick and
 * then, in onClickThrowing, through SingleClickAspect.aroundSingleClick. The static onClick calls
 * the fragment's close. close notifies the listener's onClose first and then dismisses while
 * allowing state loss.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.CLOSURE_FLAGS
import unnamed.ClickJoinPoint
import unnamed.ClickTrackAspect
import unnamed.SingleClickAspect

/** The lottery gold dialog's close button. */
class `NineLotteryResultDialog$1`(val dialog: NineLotteryGoldDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ClickTrackAspect.aroundClick(
            NineLotteryResultDialog1ClickInvokerThrowing(arrayOf(this, view, ClickJoinPoint.of(this, view)))
                .linkClosureAndJoinPoint(CLOSURE_FLAGS))
    }

    companion object {
        /**
         * The !! checks throw NullPointerException for a null target, view or join point.
         */
        @JvmStatic fun onClickThrowing(target: `NineLotteryResultDialog$1`?, view: View?, jp: JoinPoint?) {
            SingleClickAspect.aroundSingleClick(
                NineLotteryResultDialog1ClickInvoker(arrayOf(target!!, view!!, jp!!)).linkClosureAndJoinPoint(CLOSURE_FLAGS))
        }

        /** The click's own body. */
        @JvmStatic fun onClick(target: `NineLotteryResultDialog$1`?, view: View?, jp: JoinPoint?) {
            // With a null target or fragment nothing happens, and the listener is not told.
            target?.dialog?.close()
        }
    }
}
