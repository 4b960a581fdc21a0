/*
 * Holds one homework submission's fields; every field is mutable and defaulted, so an empty
 * instance can be built and then filled field by field, with attachments defaulting to an empty
 * list.
 */
package com.normelia.module_classes.model

import com.normelia.module.common.model.FileUrl

data class SubmitHomeworkModel
(
    var acctGuid: String = "",
    var attachFileVOList: List<FileUrl> = emptyList(),
    var content: String = "",
    var feedBackId: Long = 0,
    var lastState: String = "",
    var gmtModified: String = "",
    var grade: Int = 0,
    var homeWorkId: Int = 0,
    var isExcellent: Int = 0,
    var state: String = "",
    var userName : String = "",
    var title: String = "",
    var flag: Boolean = false,
    var isLoginBy : Boolean = false
)
