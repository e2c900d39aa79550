/*
 * Lets AspectJ around advice resume a saved dialog click by invoking run.
 */
package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

//用保存的参数调用织入后的点击方法
class NineLotteryResultDialog1ClickInvoker(lastInvoke : Array<Any>): AroundClosure(lastInvoke) {
    override fun run(envs: Array<Any?>): Any? {
        // Casts are nullable, so null slots pass, but a mistyped slot throws.
        `NineLotteryResultDialog$1`.onClick(state[0] as `NineLotteryResultDialog$1`?,state[1] as View?,state[2] as JoinPoint?)
        return null
    }
}
