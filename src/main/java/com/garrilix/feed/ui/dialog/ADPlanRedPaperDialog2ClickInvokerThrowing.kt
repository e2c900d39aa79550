package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

//用保存的参数调用织入后的点击方法
class ADPlanRedPaperDialog2ClickInvokerThrowing(lastInvoke: Array<Any>) : AroundClosure(lastInvoke) {
    @Throws(Throwable::class)
    override fun run(envs: Array<Any?>): Any? {
        // Slots are target, view, join point; envs is never read here.
        // Nullable casts let null slots through, but a wrong type throws ClassCastException.
        `ADPlanRedPaperDialog$2`.onClickThrowing(
            state[0] as `ADPlanRedPaperDialog$2`?,
            state[1] as View?,
            state[2] as JoinPoint?
        )
        return null
    }
}
