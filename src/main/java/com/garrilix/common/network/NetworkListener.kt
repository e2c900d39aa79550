package com.garrilix.common.network

/** Marks a page that follows the network state. */
interface NetworkListener
