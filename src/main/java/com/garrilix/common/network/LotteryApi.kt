/*
 * Each call is a suspend POST whose ApiResponse is meant to go through request.
 * WithdrawTwoBaseViewModel drives withdraw, captcha, verifyPhone, bindWechat and bindAlipay.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.LotteryDrawBean
import com.garrilix.common.bean.LotteryInfoBean
import com.garrilix.common.bean.LotteryRedBean
import com.garrilix.common.bean.YiDunVerifyBean
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.WithdrawResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The nine-grid lottery's server calls, with its withdrawal, binding and verification. */
interface LotteryApi {
    /** step "1" reads the lottery, step "2" draws. */
    @FormUrlEncoded @POST("api/lottery/index")
    suspend fun lottery(@Field("from") from: String, @Field("step") step: String, @Field("go_type") goType: Int): ApiResponse<LotteryInfoBean>

    /**
     * Returns the nine cells and jlspNum, the reward videos needed before a prize.
     */
    @POST("api/lottery/grid") suspend fun grid(): ApiResponse<LotteryDrawBean>

    @FormUrlEncoded @POST("api/lottery/video") suspend fun video(@Field("type") type: Int): ApiResponse<Any>

    @POST("api/lottery/gold") suspend fun gold(): ApiResponse<Any>

    /**
     * Turns a gold reward into a red envelope, answering its text and the new balance.
     */
    @FormUrlEncoded @POST("api/lottery/gold_red") suspend fun goldRed(@Field("type") type: String): ApiResponse<LotteryRedBean>

    /**
     * All five fields go as strings, withdrawId included; the view model posts the data or a
     * RequestFailModel with the server message.
     */
    @FormUrlEncoded @POST("api/lottery/withdraw")
    suspend fun withdraw(@Field("money") money: String, @Field("withdrawId") withdrawId: String, @Field("type") type: String,
                         @Field("from") from: String, @Field("payType") payType: String): ApiResponse<WithdrawResult>

    /**
     * Sends the captcha SDK's validate string; on success the view model posts a new
     * YiDunVerifyBean rather than this answer's data.
     */
    @FormUrlEncoded @POST("api/lottery/captcha") suspend fun captcha(@Field("validate") validate: String): ApiResponse<YiDunVerifyBean>

    /**
     * token is the one kept by verifyPhone; the caller passes both IMEIs through submitDeviceIds.
     */
    @FormUrlEncoded @POST("api/lottery/phone")
    suspend fun verifyPhone(@Field("token") token: String, @Field("imei1") imei1: String, @Field("imei2") imei2: String): ApiResponse<Any>

    /**
     * Trades the WeChat code for the bound user. bindAlipay sends no fields and is called only
     * after the SDK reports success.
     */
    @FormUrlEncoded @POST("api/lottery/bind_wechat") suspend fun bindWechat(@Field("code") code: String): ApiResponse<WechatBean>

    @POST("api/lottery/bind_alipay") suspend fun bindAlipay(): ApiResponse<Any>
}
