/*
 * Builds the friend list as contact items: the contact provider supplies the accounts of the
 * current user's friends, the user info provider resolves them, and each result becomes a UserItem
 * keyed by account.
 */
package com.normelia.module_im.uikit.business.contact.core.provider

import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

object FriendsDataProvider {

    fun provide(query: TextQuery): List<AbsUserItem> {
        return query(query)
    }

    private fun query(query: TextQuery): List<UserItem> {
        return NimUIKit.getContactProvider().userInfoOfMyFriends.let {
            NimUIKit.getUserInfoProvider().getUserInfo(it).map { user ->
                UserItem("", user.account, user.name ?: "")
            }
        }
    }
}
