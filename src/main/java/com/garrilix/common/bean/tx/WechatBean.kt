package com.garrilix.common.bean.tx

/** The WeChat user the server returns for a sign-in code. */
class WechatBean(val nickname: String? = null, val headimgurl: String? = null)
