// Stand-in for the NIM SDK's NimUserInfo: a user's info as the cloud keeps it.
package com.netease.nimlib.sdk.uinfo.model

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum

interface NimUserInfo : UserInfo {
    /** The app server's JSON about the user. */
    val extension: String?
    val genderEnum: GenderEnum
}

/** A snapshot of one account's fields in the cloud. */
internal class NimUserInfoImpl(override val account: String, fields: Map<UserInfoFieldEnum, Any?>) : NimUserInfo {
    override val name = fields[UserInfoFieldEnum.Name] as String?
    override val avatar = fields[UserInfoFieldEnum.AVATAR] as String?
    override val extension = fields[UserInfoFieldEnum.EXTEND] as String?
    override val genderEnum = GenderEnum.fromValue(fields[UserInfoFieldEnum.GENDER] as Int?)
}
