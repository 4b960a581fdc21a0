package com.normelia.module_im.uikit.business.contact.core.item

import com.normelia.module_im.uikit.business.contact.core.query.PinYin

/** A user that can be picked: [userGuid] is the account, shown by [userName] (or [nickName]). */
class UserItem(val nickName: String, val userGuid: String, val userName: String = nickName) : AbsUserItem() {
    var selected = false
    var enable = true

    override val itemType: Int
        get() = ItemType.MEMBER

    /**
     * An empty userName falls back to nickName, the same name UserDataList sorts by within the
     * group.
     */
    override fun belongsGroup(): String = PinYin.leadingLetter(userName.ifEmpty { nickName })
}
