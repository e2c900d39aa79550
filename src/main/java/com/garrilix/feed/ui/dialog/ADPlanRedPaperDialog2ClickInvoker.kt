/*
 * Lets AspectJ around advice resume a saved dialog click later through run.
 */
package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

//用保存的参数调用织入后的点击方法
class ADPlanRedPaperDialog2ClickInvoker(lastInvoke: Array<Any>) : AroundClosure(lastInvoke) {
    /**
     * Reads only state, in the order target, view, join point; envs is unused.
     */
    override fun run(envs: Array<Any?>): Any? {
        `ADPlanRedPaperDialog$2`.onClick(
            state[0] as `ADPlanRedPaperDialog$2`?,
            state[1] as View?,
            state[2] as JoinPoint?
        )
        return null
    }
}
