/*
 * Supplies BaseDbFragment's binding by inflating layoutId() through DataBindingUtil, and exposes
 * the base's gone check under another name.
 */
package com.garrilix.mvvm.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel

/** BaseDbFragment whose binding comes from the layout the subclass names. */
abstract class BaseVmDbFragment<VM : ViewModel, DB : ViewDataBinding> : BaseDbFragment<VM, DB>() {
    abstract fun layoutId(): Int

    /**
     * attachToParent is false because the fragment manager adds the returned root to the container
     * itself.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DB =
        DataBindingUtil.inflate(inflater, layoutId(), container, false)

    fun isPageInvalid() = isFragmentGone()
}
