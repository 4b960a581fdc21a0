/*
 * Carries the fields for publishing a homework as one mutable data class, and each field has a
 * default, so an instance can be created empty and filled in later.
 */
package com.normelia.module_classes.params

/**
 * Flags are Int values defaulting to 0, and the lists default to empty and are non-null.
 */
data class ParamsPublishHomework(
    var classGuid: String = "",
    var content: String = "",
    var fileList: List<ParamFile> = listOf(),
    var audioList: List<ParamFile> = listOf(),
    var isOnline: Int = 0,
    var isSelectParents: Int = 0,
    var isSelectStudents: Int = 0,
    var parentGuids: List<String> = listOf(),
    var schoolId: Int = 0,
    var studentGuids: List<String> = listOf(),
    var subject: String = "",
    var title: String = "",
    var startTime: String = "",
    var endTime: String = "",
    var subjectId: Long = 0L,
    var teacherGuid: String = "",
)
