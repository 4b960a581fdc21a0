// Stand-in for the NIM SDK's LoginInfo: an account and its token.
package com.netease.nimlib.sdk.auth

import java.io.Serializable

class LoginInfo(val account: String?, val token: String?) : Serializable
