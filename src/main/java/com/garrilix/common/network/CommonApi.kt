/*
 * Trades a WeChat sign-in code for that WeChat user's nickname and avatar url in one form POST.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.tx.WechatBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApi {
    @FormUrlEncoded @POST("api/common/wechat_login") suspend fun wechatLogin(@Field("code") code: String): ApiResponse<WechatBean>
}
