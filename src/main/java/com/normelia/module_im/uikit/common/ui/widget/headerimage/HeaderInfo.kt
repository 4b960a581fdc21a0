package com.normelia.module_im.uikit.common.ui.widget.headerimage

/**
 * One member's cell of a composite team picture: the avatar when the user has one, otherwise the
 * name drawn on [color] (a "#RRGGBB" background), kept in [UserHeader]'s one-string form.
 */
class HeaderInfo(name: String?, avatar: String?, color: String) : UserHeader() {
    init {
        isDefaultHeadImg = avatar.isNullOrEmpty()
        // With no avatar, the colour and name are joined with no separator. A null name leaves
        // only the colour.
        userHeadImg = if (isDefaultHeadImg) color + name.orEmpty() else avatar
    }
}
