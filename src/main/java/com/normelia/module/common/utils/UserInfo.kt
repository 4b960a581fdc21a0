package com.normelia.module.common.utils

import com.normelia.module.common.enums.UserTypeEnum

/**
 * The signed-in user's role, as saved at login (kept apart from Preferences.kt, whose
 * getUserType() has the same JVM name).
 */
val userType: UserTypeEnum
    get() = getUserType()

/**
 * The signed-in user's GUID (the property form of Preferences' getUserGuid()).
 */
val userGuid: String?
    get() = getUserGuid()

/**
 * The signed-in user's school id (the property form of Preferences' getSchoolId()).
 */
val schoolId: Long
    get() = getSchoolId()
