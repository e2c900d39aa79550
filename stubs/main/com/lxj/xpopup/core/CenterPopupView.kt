// Stand-in for the XPopup library's CenterPopupView (com.lxj.xpopup.core): a BasePopupView whose
// layout sits in the middle of the screen.
package com.lxj.xpopup.core

import android.content.Context

abstract class CenterPopupView(context: Context?) : BasePopupView(context)
