/*
 * Names one user by guid, name and nickname, each empty by default.
 */
package com.normelia.module.common.model

data class UserVO(
        var userGuid: String = "",
        var userName: String = "",
        var nickName: String = ""
)
