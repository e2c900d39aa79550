package com.garrilix.common.network

/** A page that can reload its data. */
interface Refreshable {
    /**
     * Takes no arguments: each page decides for itself what to reload.
     */
    fun refreshData()
}

