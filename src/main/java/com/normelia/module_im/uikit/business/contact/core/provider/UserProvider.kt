/*
 * Implements IUserDataProvider by choosing a source from userItemTypes on every provide call:
 * teachers and parents come from backend requests, friends from the IM contact list.
 */
package com.normelia.module_im.uikit.business.contact.core.provider

import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItemTypes
import com.normelia.module_im.uikit.business.contact.core.query.IUserDataProvider
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

open class UserProvider(var userItemTypes: UserItemTypes) : IUserDataProvider {
    override fun provide(query: TextQuery): List<AbsUserItem> {
        // Any other type yields an empty list; since userItemTypes is mutable, changing it
        // redirects later calls.
        return when (userItemTypes) {
            UserItemTypes.TEACHER -> TeacherDataProvider.provide(query)
            UserItemTypes.PARENT -> ParentDataProvider.provide(query)
            UserItemTypes.FRIENDS -> FriendsDataProvider.provide(query)
            else -> ArrayList<AbsUserItem>()
        }
    }
}
