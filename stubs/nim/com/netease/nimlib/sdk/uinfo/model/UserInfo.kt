// Stand-in for the NIM SDK's UserInfo: what any user info offers.
package com.netease.nimlib.sdk.uinfo.model

import java.io.Serializable

interface UserInfo : Serializable {
    val account: String
    val name: String?
    val avatar: String?
}
