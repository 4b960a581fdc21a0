/*
 * Mutable record whose fields default to zero, empty strings and an empty StudentUserInfo list.
 */
package com.normelia.module.common.model

data class ParentData(
    var isSearch: Int = 0,
    var parentGuid: String = "",
    var parentName: String = "",
    var phoneNumber: String = "",
    var studentUserInfoList: List<StudentUserInfo> = listOf()
)
