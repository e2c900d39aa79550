package com.garrilix.common.network

import com.garrilix.common.app.TrackConfig
import com.garrilix.feed.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The Retrofit client of the app's server; its base URL is the string setting server_base_url. */
object ApiClient {
    /**
     * Built on first use, so appContext must already be set; the base URL is read only once.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(TrackConfig.appContext.getString(R.string.server_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
