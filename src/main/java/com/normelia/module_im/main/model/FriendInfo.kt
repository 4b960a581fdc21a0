package com.normelia.module_im.main.model

import com.netease.nimlib.sdk.uinfo.model.UserInfo

/** A friend row of the team member picker: the friend, whether picked, and whether it may change. */
class FriendInfo {
    lateinit var userInfo: UserInfo
    var isSelected = false
    var isEnable = true
}
