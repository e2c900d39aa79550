package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import unnamed.AdviceClosure

//用保存的参数调用织入后的点击方法
class NineLotteryResultDialog1ClickInvokerThrowing(lastInvoke : Array<Any>): AdviceClosure(lastInvoke) {
    @Throws(Throwable::class)
    override fun invoke(envs: Array<Any?>): Any? {
        // Slots are target, view, join point; envs is never read.
        val arg = state
        // Nullable casts let null slots through, but a wrong type throws ClassCastException.
        `NineLotteryResultDialog$1`.onClickThrowing(arg[0] as `NineLotteryResultDialog$1`?,arg[1] as View?,arg[2] as JoinPoint?)
        return null
    }
}
