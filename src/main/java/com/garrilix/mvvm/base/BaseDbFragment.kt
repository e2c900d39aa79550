package com.garrilix.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import me.hgj.jetpackmvvm.ext.getVmClazz
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType

/**
 * Fragment base: the view model (first type argument) and the binding (second type argument,
 * made by its static inflate). On view creation initView, createObserver and initData run in
 * that order.
 */
abstract class BaseDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    lateinit var mActivity: AppCompatActivity

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other host throws ClassCastException here.
        mActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the fragment, not the
        // activity.
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mDatabind = inflateBinding(inflater, container)
        // Tied to the view's lifecycle, so observers added through the binding stop when the view
        // is destroyed.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DB {
        // The concrete fragment must extend BaseDbFragment directly with concrete type arguments;
        // otherwise this cast or lookup fails.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<*>
        // The binding class needs a static inflate(LayoutInflater, ViewGroup, boolean); without
        // one, getMethod throws NoSuchMethodException.
        val inflate = type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        try {
            // The null receiver works because inflate is static. attachToParent is false because
            // the fragment adds the returned root itself.
            return inflate.invoke(null, inflater, container, false) as DB
        } catch (e: InvocationTargetException) {
            // Unwrapped so that inflate's own exception surfaces instead of the reflection
            // wrapper.
            throw e.targetException
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    /** Opens the fragment, with its arguments, in a page of its own. */
    fun startFragment(fragment: Fragment) = BaseReplaceFragmentActivity.start(fragment, mActivity, null)

    /** True once the view is gone or the activity is gone or finishing. */
    fun isFragmentGone(): Boolean {
        val activity = activity
        // view is null before onCreateView and after onDestroyView.
        return view == null || activity == null || activity.isFinishing || activity.isDestroyed
    }

    fun isPageClosed() = isFragmentGone()
}
