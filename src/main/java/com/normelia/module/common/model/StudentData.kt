/*
 * Holds one student's school, class, contact and typed parent details in a mutable data class.
 */
package com.normelia.module.common.model

/**
 * Every property has a default, so a no-argument constructor exists.
 */
data class StudentData(
        var classGuid: String = "",
        var className: String = "",
        var isSearch: Int = 0,
        var parentUserInfoList: List<ParentUserInfo> = listOf(),
        var phoneNumber: String = "",
        var schoolId: Int = 0,
        var schoolName: String = "",
        var studentGuid: String = "",
        var studentName: String = ""
)
