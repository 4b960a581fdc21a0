package com.normelia.module_im.uikit.business.uinfo

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.impl.cache.TeamDataCache

/** Names to show for accounts and conversations. */
object UserInfoHelper {

    /** The user's name as this device knows it, else the account. */
    fun getUserName(account: String): String =
            NimUIKit.getUserInfoProvider().getUserInfo(account)?.name?.takeIf { it.isNotEmpty() } ?: account

    /** A conversation's title: the other user's name (P2P) or the team's name. */
    fun getUserTitleName(id: String, sessionType: SessionTypeEnum): String =
            if (sessionType == SessionTypeEnum.P2P) getUserName(id)
            else TeamDataCache.getInstance().getTeamById(id)?.name?.takeIf { it.isNotEmpty() } ?: id
}
