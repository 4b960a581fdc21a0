// Stand-in for the NIM SDK's StatusCode: the online states this stand-in reports.
package com.netease.nimlib.sdk

enum class StatusCode {
    UNLOGIN,
    NET_BROKEN,
    CONNECTING,
    LOGINING,
    LOGINED,
    LOGOUT,
    /** Signed out because another device signed in with the account. */
    KICKOUT,
    PWD_ERROR;

    /** True for the states the SDK does not sign in again from by itself. */
    fun wontAutoLogin(): Boolean = this == KICKOUT || this == PWD_ERROR
}
