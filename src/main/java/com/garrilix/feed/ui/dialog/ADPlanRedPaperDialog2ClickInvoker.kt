package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import unnamed.AdviceClosure

//用保存的参数调用织入后的点击方法
class ADPlanRedPaperDialog2ClickInvoker(lastInvoke: Array<Any>) : AdviceClosure(lastInvoke) {
    override fun invoke(envs: Array<Any?>): Any? {
        val arg = state
        // Slots are target, view and join point; a wrong type in any slot throws
        // ClassCastException.
        `ADPlanRedPaperDialog$2`.onClick(
            arg[0] as `ADPlanRedPaperDialog$2`?,
            arg[1] as View?,
            arg[2] as JoinPoint?
        )
        return null
    }
}
