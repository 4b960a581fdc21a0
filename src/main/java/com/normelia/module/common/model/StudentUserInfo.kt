/*
 * Carries the same fields as StudentData, except that the parent entries are untyped and held as a
 * list of Any.
 */
package com.normelia.module.common.model

/**
 * Equality compares all nine properties.
 */
data class StudentUserInfo(
        var classGuid: String = "",
        var className: String = "",
        var isSearch: Int = 0,
        var parentUserInfoList: List<Any> = listOf(),
        var phoneNumber: String = "",
        var schoolId: Int = 0,
        var schoolName: String = "",
        var studentGuid: String = "",
        var studentName: String = ""
)
