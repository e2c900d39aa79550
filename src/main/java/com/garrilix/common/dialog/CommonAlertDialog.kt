package com.garrilix.common.dialog

import android.app.AlertDialog
import android.content.Context

/** A plain alert dialog whose content view the caller sets. */
class CommonAlertDialog(context: Context?, cancelable: Boolean) : AlertDialog(context!!) {
    /**
     * context must not be null; a null context throws at construction.
     */
    init {
        setCancelable(cancelable)
    }
}
