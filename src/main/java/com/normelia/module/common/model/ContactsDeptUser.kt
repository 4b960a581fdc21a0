package com.normelia.module.common.model

/**
 * One row of the school address book: type 0 is a department, 1 a teacher in it.
 */
data class ContactsDeptUser(
        var deptId: Long = 0L,
        var deptName: String = "",
        var type: Int = 0,
        var teacherName: String = "",
        var teacherGuid: String = "",
        var isSelected: Boolean = false,
        var isEnable: Boolean = true
)
