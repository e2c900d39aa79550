package com.garrilix.mvvm.base

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData

/**
 * Base of the hand-written binding classes (there is no data-binding compiler in this build):
 * views are looked up by id and each variable is applied when it is set.
 */
abstract class BaseBinding(root: View) : ViewDataBinding(null, root, 0) {
    init {
        root.tag = null
        setRootTag(root)
    }

    protected fun <T : View> find(id: Int): T = root.findViewById(id)

    /** Shows the LiveData's value in the view while the binding's lifecycle owner lives. */
    protected fun <T> LiveData<T>.showIn(view: TextView) {
        // Does nothing if lifecycleOwner is not set yet, so call it only after it is set. A null
        // value shows as empty text.
        observe(lifecycleOwner ?: return) { view.text = it?.toString() ?: "" }
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    /**
     * Returns false for every id, because subclasses apply their variables through their own
     * setters.
     */
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
