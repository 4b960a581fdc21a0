/*
 * Logs each request's URL, connection and headers, then the response URL, up to 1 MiB of body, the
 * elapsed time and the status code, without consuming the body the caller reads.
 */
package com.normelia.module.common.network.interceptor

import com.orhanobut.logger.Logger

import okhttp3.Interceptor
import okhttp3.Response

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val t1 = System.nanoTime()
        Logger.i(String.format("发送请求 %s on %s%n%s", request.url(), chain.connection(), request.headers()))

        val response = chain.proceed(request)

        val t2 = System.nanoTime()
        //只读取前1兆
        val responseBody = response.peekBody(1024 * 1024L)
        // (t2 - t1) / 1e6 turns nanoseconds into milliseconds, so 2,500,000 ns prints as 2.5ms.
        Logger.i(String.format("接收响应: [%s] %n返回json:【%s】 %.1fms%n%s", response.request().url(), responseBody.string(), (t2 - t1) / 1e6, response.headers()))
        Logger.i(String.format("Code：%d", response.code()))
        return response
    }
}
