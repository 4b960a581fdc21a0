package com.normelia.module_im.uikit.business.contact.core.item

/** Which users a picker lists. */
enum class UserItemTypes {
    PARENT, TEACHER, FRIENDS, TEAM_OTHER_MEMBER
}
