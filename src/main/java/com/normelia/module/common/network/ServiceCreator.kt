/*
 * Holds one OkHttp client and one Retrofit instance for the whole app, built when the object is
 * first used, and hands out service proxies from them.
 */
package com.normelia.module.common.network

import com.normelia.module.common.R
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.constant.API_VERSION
import com.normelia.module.common.constant.API_VERSION_KEY
import com.normelia.module.common.network.interceptor.LoggingInterceptor
import com.normelia.module.common.network.interceptor.TokenInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services of the school's REST server, whose base URL is the setting
 * R.string.server_base_url.
 */
object ServiceCreator {

    /**
     * Interceptors run in the order they are added, so the logger, added last, sees the request
     * after the version and token steps.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            // Requests that name no version (login does) get the current API version.
            .addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(if (request.header(API_VERSION_KEY) != null) request
                else request.newBuilder().header(API_VERSION_KEY, API_VERSION).build())
            }
            .addInterceptor(TokenInterceptor())
            .addInterceptor(LoggingInterceptor())
            .build()

    /**
     * Reads the base URL once, so BaseApplication.context must be set before first use; Retrofit
     * rejects a base URL that does not end in a slash.
     */
    private val retrofit = Retrofit.Builder()
            .baseUrl(BaseApplication.context.getString(R.string.server_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun <T> create(serviceClass: Class<T>): T = retrofit.create(serviceClass)
}
