// Stand-in for the TitleBar library's view (com.hjq.bar.TitleBar), which is not served here: a bar
// with a back button on the left and a centred title; the back button calls onLeftClick.
package com.hjq.bar

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val density = resources.displayMetrics.density
    val leftView = TextView(context).apply {
        text = "返回"
        gravity = Gravity.CENTER_VERTICAL
        setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
    }
    val titleView = TextView(context).apply {
        textSize = 17f
        setTypeface(typeface, Typeface.BOLD)
    }
    private var listener: OnTitleBarListener? = null

    init {
        minimumHeight = (48 * density).toInt()
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        leftView.setOnClickListener { listener?.onLeftClick(this) }
    }

    fun setTitle(title: CharSequence?) = apply { titleView.text = title }

    fun setOnTitleBarListener(listener: OnTitleBarListener?) = apply { this.listener = listener }
}
