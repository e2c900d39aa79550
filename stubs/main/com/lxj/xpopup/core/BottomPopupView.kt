// Stand-in for the XPopup library's BottomPopupView (com.lxj.xpopup.core): a BasePopupView whose
// layout spans the width at the bottom of the screen.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

abstract class BottomPopupView(context: Context?) : BasePopupView(context) {
    override fun contentLayoutParams() =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
}
