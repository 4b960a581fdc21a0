// Stand-in for the NIM SDK's OnlineClient: another device signed in with the same account.
package com.netease.nimlib.sdk.auth

import java.io.Serializable

interface OnlineClient : Serializable {
    /** See ClientType. */
    val clientType: Int
    val customTag: String?
    val os: String?
}

internal data class OnlineClientImpl(
        override val clientType: Int,
        override val customTag: String?,
        override val os: String?
) : OnlineClient
