/*
 * Adds the stored access token to outgoing requests as an Authorization header. Login and refresh
 * URLs pass through untouched. For every other request, the current account's user row is read
 * from the local database on the calling thread, and the request goes out without the header when
 * no token is stored.
 */
package com.normelia.module.common.network.interceptor

import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.database.AppDatabase
import com.normelia.module.common.utils.getUserAccount

import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        //刷新token和登录不需要添加token
        val url = originalRequest.url().url().toString()
        // This is a substring match, so api/account/login/reset is skipped as well.
        if (url.contains("token/refresh") || url.contains("api/account/login")) {
            val request = originalRequest.newBuilder().build()
            return chain.proceed(request)
        }

        val db = AppDatabase.getDataBase(BaseApplication.context)
        val sysUserDao = db.userDao()

        val account = getUserAccount()
        val sysUser = sysUserDao.queryUserByGuid(account ?: "")
        val accessToken = sysUser?.token?.accessToken
        val tokenType = sysUser?.token?.tokenType

        //token不存在时不加Authorization头直接发送
        if (accessToken == null || tokenType == null) {
            val request = originalRequest.newBuilder().build()
            return chain.proceed(request)
        }

        // A tokenType of "Bearer" with an accessToken of "abc" gives "Bearer abc".
        val request = originalRequest.newBuilder()
                .addHeader("Authorization", "$tokenType $accessToken")
                .build()

        return chain.proceed(request)
    }
}
