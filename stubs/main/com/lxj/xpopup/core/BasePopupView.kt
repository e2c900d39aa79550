// Stand-in for the XPopup library's BasePopupView (com.lxj.xpopup.core), which is not served here:
// the popup lays itself over the activity's content on a shadow and inflates its layout inside a
// container; a tap on the shadow or dismiss() takes it away. No window dialog is used.
package com.lxj.xpopup.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BasePopupView(context: Context?) : FrameLayout(context) {
    /** Always null: the popup is a view over the activity's content, not a window dialog. */
    val dialog: Dialog? = null
    var shadowBgColor = DEFAULT_SHADOW
    var maxWidthOption = 0
    var isShow = false
        private set
    private var created = false

    /** The popup's own layout (getImplLayoutId()), inflated on the first show. */
    lateinit var contentView: View
        private set
    val popupImplView: View get() = contentView

    /** The container of the popup's layout; its width is held to getMaxWidth(). */
    val popupContentView: FrameLayout = object : FrameLayout(context) {
        override fun onMeasure(widthSpec: Int, heightSpec: Int) {
            val max = this@BasePopupView.getMaxWidth()
            val spec = if (max > 0 && MeasureSpec.getSize(widthSpec) > max)
                MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST) else widthSpec
            super.onMeasure(spec, heightSpec)
        }
    }

    init {
        popupContentView.isClickable = true
        addView(popupContentView, contentLayoutParams())
        setOnClickListener { dismiss() }
    }

    protected abstract fun getImplLayoutId(): Int

    /** 0 means no limit. */
    protected open fun getMaxWidth(): Int = maxWidthOption

    protected open fun contentLayoutParams() =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)

    /** Runs once, on the first show, after the layout is inflated. */
    protected open fun onCreate() {}
    protected open fun onShow() {}
    protected open fun onDismiss() {}
    protected open fun onDestroy() {}

    open fun show(): BasePopupView {
        if (isShow) return this
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>().firstOrNull() ?: return this
        if (!created) {
            contentView = LayoutInflater.from(context).inflate(getImplLayoutId(), popupContentView, false)
            popupContentView.addView(contentView)
        }
        setBackgroundColor(shadowBgColor)
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isShow = true
        if (!created) {
            created = true
            onCreate()
        }
        onShow()
        return this
    }

    /**
     * Removes the popup and calls onDismiss at once; the library first plays an exit animation.
     */
    open fun dismiss() {
        if (!isShow) return
        isShow = false
        (parent as? ViewGroup)?.removeView(this)
        onDismiss()
        onDestroy()
    }

    companion object {
        const val DEFAULT_SHADOW = 0x7F000000
    }
}
