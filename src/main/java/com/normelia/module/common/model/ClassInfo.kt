package com.normelia.module.common.model

/**
 * One class of a teacher, as listed in TeacherData.classInfoList.
 */
data class ClassInfo(
        var className: String = ""
)
