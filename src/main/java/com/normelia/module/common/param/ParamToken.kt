/*
 * Login body for login and loginReset, with deviceType defaulting to 2.
 */
package com.normelia.module.common.param

data class ParamToken(
        val loginName: String,
        val password: String,
        val deviceId: String,
        val deviceModel: String,
        val deviceType: Int = 2
)
