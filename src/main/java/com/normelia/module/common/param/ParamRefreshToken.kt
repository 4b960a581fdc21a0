/*
 * Body of the refreshToken PUT, identifying the device, refresh token and user.
 */
package com.normelia.module.common.param

data class ParamRefreshToken(var deviceId: String, var refreshToken: String, var userGuid: String)
