package com.garrilix.common.bean

/** A newer version offered by the server. */
class UpdateInfoBean(val version: Int, val versionName: String?, val content: String?, val url: String?)
