package com.garrilix.common.network

enum class Status { SUCCESS, ERROR, LOADING }

/**
 * One answer of the app's server as the screens see it: its status, its data and the server's
 * message.
 */
class ApiResult<T>(val status: Status, val data: T? = null, val msg: String? = null) {
    companion object {
        /**
         * A LOADING result carries no message.
         */
        fun <T> loading(data: T? = null) = ApiResult(Status.LOADING, data)
    }
}

typealias ApiResource<T> = ApiResult<T>

/** The server's envelope: code 0 is success, anything else an error with its message. */
class ApiResponse<T>(val code: Int = -1, val msg: String? = null, val data: T? = null)

/** Runs one server call; a failed call or an error code becomes an ERROR result with its message. */
suspend fun <T> request(call: suspend () -> ApiResponse<T>): ApiResult<T> = try {
    val response = call()
    // On an error code, any data the server sent is dropped.
    if (response.code == 0) ApiResult(Status.SUCCESS, response.data, response.msg)
    else ApiResult(Status.ERROR, null, response.msg)
} catch (e: Exception) {
    // A thrown exception with no message falls back to the generic network message.
    ApiResult(Status.ERROR, null, e.message ?: "网络异常，请稍后再试")
}
