// Stand-in for the NIM SDK's UserInfoFieldEnum: the fields this app reads or changes.
package com.netease.nimlib.sdk.uinfo.constant

enum class UserInfoFieldEnum {
    Name,
    AVATAR,
    /** GenderEnum.value */
    GENDER,
    /** The app server's JSON about the user. */
    EXTEND
}
