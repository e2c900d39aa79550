package com.garrilix.common.bean.walk

/** The WeChat SDK's answer to a sign-in: a code, or an empty code with its result code (-2 cancelled). */
class BindWXEvent(val position: String?, val code: String?, val resultCode: Int)
