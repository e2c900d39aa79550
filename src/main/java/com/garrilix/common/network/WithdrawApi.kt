/*
 * Retrofit endpoints for the withdraw flow, each a suspend POST whose body comes back wrapped in
 * ApiResponse: the page data, a submit, and the video, coin, bind and big-amount confirm calls.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.feed.viewmodel.FeedWithdrawViewModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WithdrawApi {
    @POST("api/withdraw/index") suspend fun index(): ApiResponse<FeedWithdrawViewModel.PageData>
    @FormUrlEncoded @POST("api/withdraw/submit")
    suspend fun submit(@Field("withdraw_id") withdrawId: Int, @Field("tx_type") txType: Int, @Field("imei") imei: String?): ApiResponse<WithdrawResult>
    @POST("api/withdraw/video") suspend fun video(): ApiResponse<Any>
    @POST("api/withdraw/coin") suspend fun coin(): ApiResponse<FeedWithdrawViewModel.RedBean>
    @FormUrlEncoded @POST("api/withdraw/bind") suspend fun bind(@Field("type") type: Int, @Field("code") code: String): ApiResponse<Any>
    @FormUrlEncoded @POST("api/withdraw/big_confirm") suspend fun bigConfirm(@Field("withdraw_id") withdrawId: Int): ApiResponse<Any>
}
