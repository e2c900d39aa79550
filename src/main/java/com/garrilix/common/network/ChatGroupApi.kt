/*
 * Declares the group chat's Retrofit calls. Each is a suspend POST answering in the server's
 * ApiResponse envelope, to be wrapped by request. Calls with fields are form-encoded; refresh,
 * feed, newerCheck and newerTake send no fields.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The group chat's server calls. */
interface ChatGroupApi {
    /**
     * group_type and position go as form strings; the answer's pageActionType tells whether the
     * list is replaced or extended.
     */
    @FormUrlEncoded @POST("api/chat/page")
    suspend fun page(@Field("group_type") groupType: String, @Field("position") position: String): ApiResponse<ChatGroupPageBean>

    @POST("api/chat/refresh")
    suspend fun refresh(): ApiResponse<ChatGroupPageRefreshBean>

    /**
     * Sends the user's text; the answer lists the messages to show back.
     */
    @FormUrlEncoded @POST("api/chat/send")
    suspend fun send(@Field("group_type") groupType: String, @Field("content") content: String): ApiResponse<ChatGroupMessageBackBean>

    /**
     * The answer's expire flag says the group's open envelope went to the others.
     */
    @FormUrlEncoded @POST("api/chat/random")
    suspend fun random(@Field("group_type") groupType: String, @Field("status") status: String): ApiResponse<ChatGroupRandomMessageBean>

    @POST("api/chat/feed")
    suspend fun feed(): ApiResponse<ChatGroupFeedMessageBean>

    @FormUrlEncoded @POST("api/chat/next_red")
    suspend fun nextRed(@Field("group_type") groupType: String): ApiResponse<ChatGroupGetNextRedBean>

    /**
     * Takes envelope hongbao_id in the group; the answer carries the amount and the list of other
     * takers.
     */
    @FormUrlEncoded @POST("api/chat/take")
    suspend fun take(@Field("hongbao_id") id: String, @Field("group_type") groupType: String): ApiResponse<ChatGroupResultBean>

    /**
     * newerCheck reports whether the newer-user envelope expired; newerTake takes it and answers
     * like take.
     */
    @POST("api/chat/newer_check")
    suspend fun newerCheck(): ApiResponse<ChatGroupNewerRedExpireBean>

    @POST("api/chat/newer_take")
    suspend fun newerTake(): ApiResponse<ChatGroupResultBean>
}
