package com.garrilix.mvvm.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.ext.getVmClazz

/**
 * DialogFragment base: the view model (first type argument) and the binding of layoutId(). On
 * view creation initView, createObserver and initData run in that order.
 */
abstract class BaseVmDbDialogFragment<VM : ViewModel, DB : ViewDataBinding> : DialogFragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    private var showing = false

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    /** Whether the dialog may be swiped away; a plain dialog window has no drag, so here it decides whether back closes it. */
    open fun isDraggable() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to come before the dialog is built, which happens after onCreate;
        // STYLE_NO_TITLE drops the title bar.
        setStyle(STYLE_NO_TITLE, 0)
        // When false, neither back nor a touch outside cancels the dialog, so onCancel does not
        // run.
        isCancelable = isDraggable()
        // Scoped to this fragment, so the view model outlives a configuration change but not the
        // fragment.
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        // Bound LiveData stops with the view rather than the fragment. The view ends before the
        // fragment does.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Set before the transaction commits, so isShowing is true at once, even before the window
        // appears.
        showing = true
        super.show(manager, tag)
    }

    /**
     * Reflects the flag kept here, not the window's own state.
     */
    fun isShowing() = showing

    fun setShowingFlag(flag: Boolean) {
        showing = flag
    }

    /** True once the view is gone or the fragment is no longer added. */
    fun isDestroyed() = view == null || !isAdded

    /** A close asked for by the dialog's own flow; closes it. */
    open fun onDismissRequested(data: Any?) = dismissDialog()

    fun dismissDialog() {
        showing = false
        // Only an added fragment is removed. Allowing state loss keeps a close after
        // onSaveInstanceState from throwing.
        if (isAdded) dismissAllowingStateLoss()
    }

    /** The window going away (the flow hides it while it goes on) leaves the fragment in place. */
    override fun onDismiss(dialog: DialogInterface) {
        showing = false
    }

    /** Back closes the whole dialog. */
    override fun onCancel(dialog: DialogInterface) = dismissDialog()
}
