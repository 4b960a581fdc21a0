// Stand-in for the school's REST server: the settings of the "Mine" tab (searchable flag, password change).
package com.normelia.stubs.server

private class UpdateUserInfoBody(val isSearch: Int = 1)

private class ChangePasswordBody(val oldPassword: String? = null, val newPassword: String? = null)

/** The app sends both passwords in plain text here (login sends the MD5). */
internal fun SchoolServer.settingsApi() {
    put("api/addressBook/updateUserInfo") {
        store.search[me.userGuid] = body(UpdateUserInfoBody::class.java).isSearch
        null
    }
    post("api/account/updatePassword") {
        val body = body(ChangePasswordBody::class.java)
        if (body.oldPassword != store.password(me)) throw ApiError("原密码错误")
        if (body.newPassword.isNullOrEmpty()) throw ApiError("新密码不能为空")
        store.passwords[me.userGuid] = body.newPassword
        null
    }
}
