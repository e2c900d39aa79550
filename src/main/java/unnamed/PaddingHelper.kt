/*
 * Changes one view dimension at a time: the top padding while keeping the other three, or the
 * layout height.
 */
package unnamed

import android.view.View

object PaddingHelper {
    fun setTopPadding(view: View, top: Int) {
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }

    fun setHeight(view: View, height: Int) {
        view.layoutParams = view.layoutParams.apply { this.height = height }
    }
}

typealias ViewUtils = PaddingHelper
