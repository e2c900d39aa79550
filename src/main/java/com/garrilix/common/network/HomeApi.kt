/*
 * The home screen's Retrofit calls: home data, app config, settings rows, update check and
 * log-out, each a suspend POST answering in the server's envelope.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import unnamed.AppConfigBean

interface HomeApi {
    @POST("api/home/index") suspend fun index(): ApiResponse<DDHLMainModel.Result>
    @POST("api/home/config") suspend fun config(): ApiResponse<AppConfigBean>
    @POST("api/home/settings") suspend fun settings(): ApiResponse<UserSettingModel.Result>
    @FormUrlEncoded @POST("api/home/check_update") suspend fun checkUpdate(@Field("version_code") versionCode: String): ApiResponse<UpdateInfoBean>
    /**
     * The data is untyped; LogOutFragment reads only the status and message.
     */
    @FormUrlEncoded @POST("api/home/logout") suspend fun logout(@Field("uid") uid: String): ApiResponse<Any>
}
