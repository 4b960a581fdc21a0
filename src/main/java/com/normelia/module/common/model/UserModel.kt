/*
 * Mutable user record of three strings, each defaulting to empty.
 */
package com.normelia.module.common.model

data class UserModel(
    var nickName: String = "",
    var userGuid: String = "",
    var userName: String = ""
)
