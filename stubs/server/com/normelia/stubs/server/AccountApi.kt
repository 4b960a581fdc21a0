// Stand-in for the school's REST server: sign-in and token refresh (api/account).
package com.normelia.stubs.server

import com.normelia.module.common.model.SysUser
import com.normelia.module.common.model.Token

private class LoginBody(val loginName: String? = null, val password: String? = null)

private class RefreshBody(val refreshToken: String? = null, val userGuid: String? = null)

internal fun SchoolServer.accountApi() {
    for (path in listOf("api/account/login", "api/account/login/reset")) {
        post(path, open = true) { login(body(LoginBody::class.java)) }
    }
    put("api/account/token/refresh", open = true) {
        val body = body(RefreshBody::class.java)
        store.refresh(body.refreshToken.orEmpty(), body.userGuid.orEmpty()) ?: throw ApiError("登录已失效，请重新登录")
    }
}

/** The app sends the MD5 of the password in hex; the roster and the store keep it in plain text. */
private fun Call.login(body: LoginBody): SysUser {
    val user = store.roster.userByLogin(body.loginName.orEmpty())
    if (user == null || !md5Hex(store.password(user).toByteArray()).equals(body.password, ignoreCase = true)) {
        throw ApiError("用户名或密码错误")
    }
    return user.toSysUser(store.issueToken(user.userGuid)).apply { search = store.search[user.userGuid] ?: 1 }
}

internal fun Person.toSysUser(token: Token = Token()) = SysUser(
        id = id, loginName = loginName, name = name, phoneNumber = phoneNumber, token = token,
        userGuid = userGuid, userType = userType, subject = subject, gender = gender,
        schoolName = schoolName, deptName = deptName, schoolId = schoolId, deptId = deptId, subjectId = subjectId
)
