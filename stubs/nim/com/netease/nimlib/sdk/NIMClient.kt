// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), not served: only what this app
// calls, working in memory on NimCloud.
package com.netease.nimlib.sdk

import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.TeamServiceImpl
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.UserServiceImpl

object NIMClient {
    private val services: Map<Class<*>, Any> = mapOf(
            TeamService::class.java to TeamServiceImpl(),
            UserService::class.java to UserServiceImpl()
    )

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T = clazz.cast(services[clazz]
            ?: throw IllegalArgumentException("no service ${clazz.name}"))
}
