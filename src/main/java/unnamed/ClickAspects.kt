package unnamed

import android.view.View
import com.garrilix.common.app.TrackConfig
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.runtime.reflect.Factory

/** The flags a woven around advice links its closure with. */
const val CLOSURE_FLAGS = 69648

/** The join point of the click of target on view. */
object ClickJoinPoint {
    fun of(target: Any, view: View): JoinPoint {
        val factory = Factory(target.javaClass.simpleName + ".kt", target.javaClass)
        // The modifiers string "1" is read as hex, giving public.
        val signature = factory.makeMethodSig("1", "onClick", target.javaClass, "android.view.View", "view", "", "void")
        // The target is both this and target; the view is the one argument.
        return Factory.makeJP(factory.makeSJP(JoinPoint.METHOD_EXECUTION, signature, 0), target, target, view)
    }
}

/** Outer advice of every click: records it, then runs it. */
object ClickTrackAspect {
    fun aroundClick(jp: ProceedingJoinPoint): Any? {
        // The name comes from the declaring type, so a click in MainActivity logs
        // "click_MainActivity".
        EventTracker.getInstance().onEvent(TrackConfig.appContext, "click_" + jp.signature.declaringType.simpleName)
        // The event is recorded first; the handler's result is passed back.
        return jp.proceed()
    }
}

/** The @SingleClick advice: drops a click on the same view within ClickGuard's interval of the last. */
object SingleClickAspect {
    fun aroundSingleClick(jp: ProceedingJoinPoint): Any? {
        // When the first argument is not a View, view is null. identityHashCode(null) is 0, so all
        // such clicks share one key.
        val view = jp.args.firstOrNull() as? View
        // A dropped click returns null without running the handler.
        if (!ClickGuard.check("single@" + System.identityHashCode(view))) return null
        return jp.proceed()
    }
}
