/*
 * Thin accessors over the SF getters and setters, each pinned to a fixed key; getUserGuid just
 * returns the stored account.
 */
package com.normelia.module.common.utils

import com.normelia.module.common.enums.UserTypeEnum

fun saveUserAccount(account: String) {
    setStringSF("account", account)
}

fun getUserAccount(): String? = getStringSF("account")

fun saveUserToken(token: String) {
    setStringSF("token", token)
}

fun getUserToken(): String? = getStringSF("token")

fun saveUserType(type: String) {
    setStringSF("user_type", type)
}

/**
 * An unset type is passed on as an empty string, and UserTypeEnum.getUserType decides the result.
 */
fun getUserType(): UserTypeEnum = UserTypeEnum.getUserType(getStringSF("user_type") ?: "")

fun saveSchoolId(id: Long) {
    setLongSF("sf_school_id", id)
}

fun getSchoolId(): Long = getLongSF("sf_school_id")

fun getUserGuid(): String? = getUserAccount()
