/*
 * Groups a teacher's identity and school with a ClassInfo list; every field defaults to empty or
 * zero.
 */
package com.normelia.module.common.model

data class TeacherData(
        var classInfoList: List<ClassInfo> = listOf(),
        var isSearch: Int = 0,
        var phoneNumber: String = "",
        var schoolId: Int = 0,
        var schoolName: String = "",
        var teacherGuid: String = "",
        var teacherName: String = ""
)
