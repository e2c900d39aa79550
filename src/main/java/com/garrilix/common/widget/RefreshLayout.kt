/*
 * A SwipeRefreshLayout whose pull gesture can be switched off through setEnabledRefresh, which
 * only sets isEnabled.
 */
package com.garrilix.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull to refresh. */
class RefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    fun setEnabledRefresh(enabled: Boolean) {
        isEnabled = enabled
    }
}
