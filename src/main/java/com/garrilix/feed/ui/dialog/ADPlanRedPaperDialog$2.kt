/*
 * Sends a tap on the red-paper dialog's close button through ClickTrackAspect.aroundClick, then,
 * in onClickThrowing, through SingleClickAspect.aroundSingleClick. Each layer gets its own invoker
 * holding the listener, the view and a join point. The static onClick is the body, and it only
 * dismisses the dialog.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.CLOSURE_FLAGS
import unnamed.ClickJoinPoint
import unnamed.ClickTrackAspect
import unnamed.SingleClickAspect

/** The red-paper dialog's close button. */
class `ADPlanRedPaperDialog$2`(val dialog: ADPlanRedPaperDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        ClickTrackAspect.aroundClick(
            ADPlanRedPaperDialog2ClickInvokerThrowing(arrayOf(this, view, ClickJoinPoint.of(this, view)))
                .linkClosureAndJoinPoint(CLOSURE_FLAGS))
    }

    companion object {
        /**
         * The !! checks throw NullPointerException if any argument is null, so each must be
         * present.
         */
        @JvmStatic fun onClickThrowing(target: `ADPlanRedPaperDialog$2`?, view: View?, jp: JoinPoint?) {
            SingleClickAspect.aroundSingleClick(
                ADPlanRedPaperDialog2ClickInvoker(arrayOf(target!!, view!!, jp!!)).linkClosureAndJoinPoint(CLOSURE_FLAGS))
        }

        /** The click's own body. */
        @JvmStatic fun onClick(target: `ADPlanRedPaperDialog$2`?, view: View?, jp: JoinPoint?) {
            // A null target or dialog skips the dismiss.
            target?.dialog?.dismiss()
        }
    }
}
