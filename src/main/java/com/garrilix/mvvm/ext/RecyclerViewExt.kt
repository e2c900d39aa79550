package com.garrilix.mvvm.ext

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Gives the list its layout manager and adapter. With dataChange false a changed row is redrawn
 * in place, without the change animation's flash.
 */
fun RecyclerView.setupRecyclerView(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    dataChange: Boolean = true
): RecyclerView {
    this.layoutManager = layoutManager
    // The animator comes after the adapter. With no animator, or one that is not a
    // SimpleItemAnimator, dataChange has no effect.
    this.adapter = adapter
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = dataChange
    // Returns the list so calls can chain.
    return this
}

/**
 * Same setup under the names other pages call.
 */
fun RecyclerView.setup(layoutManager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>, dataChange: Boolean = true) =
    setupRecyclerView(layoutManager, adapter, dataChange)

fun RecyclerView.init(layoutManager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>, dataChange: Boolean = true) =
    setupRecyclerView(layoutManager, adapter, dataChange)
