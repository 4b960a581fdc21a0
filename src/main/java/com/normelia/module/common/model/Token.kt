/*
 * Mutable holder for access and refresh tokens, defaulting to empty strings and zero.
 */
package com.normelia.module.common.model

data class Token(
    var accessToken: String = "",
    var expiresIn: Int = 0,//86399
    var refreshToken: String = "",
    var tokenType: String = ""//bearer
)
