/*
 * Holds the fields of a publish-notify request, each mutable with an empty or zero default: title,
 * content, attached files, recipient flags and guid lists, plus identifiers.
 */
package com.normelia.module_classes.params

data class ParamsPublishNotify(
    var classGuid: String = "",
    var content: String = "",
    var fileList: List<ParamFile> = emptyList(),
    var isConfirm: Int = 0,
    var isSelectParents: Int = 0,
    var isSelectStudents: Int = 0,
    var parentGuids: List<String> = emptyList(),
    var schoolId: Long = 0,
    var studentGuids: List<String> = emptyList(),
    var title: String = "",
    var tid: String = "",
    var teacherGuid: String = ""
)
