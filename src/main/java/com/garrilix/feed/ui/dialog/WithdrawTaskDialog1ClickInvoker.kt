package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import unnamed.AdviceClosure

//用保存的参数调用织入后的点击方法
class WithdrawTaskDialog1ClickInvoker(lastInvoke : Array<Any>): AdviceClosure(lastInvoke) {
    override fun invoke(envs: Array<Any?>): Any? {
        val arg = state
        // state holds the target, the clicked view and the join point in that order; envs is
        // ignored.
        `WithdrawTaskDialog$1`.onClick(arg[0] as `WithdrawTaskDialog$1`?,arg[1] as View?,arg[2] as JoinPoint?)
        return null
    }
}
