// Stand-in for the XPopup library's builder (com.lxj.xpopup.XPopup), which is not served here:
// only the options the app calls. The one-letter Boolean options keep the names the app calls them
// by and are accepted but not modelled (they change nothing).
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

object XPopup {
    class Builder(private val context: Context?) {
        private var shadowBgColor = BasePopupView.DEFAULT_SHADOW
        private var maxWidth = 0

        fun shadowBgColor(color: Int) = apply { shadowBgColor = color }

        fun maxWidth(px: Int) = apply { maxWidth = px }

        /** Hands this builder's options to the popup; the caller then shows it. */
        fun asCustom(popup: BasePopupView): BasePopupView = popup.also {
            it.shadowBgColor = shadowBgColor
            it.maxWidthOption = maxWidth
        }

        fun ፍ(b: Boolean) = this
        fun இ(b: Boolean) = this
        fun ϩ(b: Boolean) = this
        fun ᐓ(b: Boolean) = this
        fun ވ(b: Boolean) = this
        fun ھ(b: Boolean) = this
        fun ߔ(b: Boolean) = this
        fun ࡦ(b: Boolean) = this
    }
}
