/*
 * Holds one homework submission: its text, attached files, audio files, homework id and account
 * id.
 */
package com.normelia.module_classes.model

import com.normelia.module_classes.params.ParamFile

/**
 * Every field defaults to empty or zero, so an instance can be built with no arguments.
 */
data class HomeworkSubmitModel(
    var attachFileDTOList: List<ParamFile> = listOf(),
    var audioList: List<ParamFile> = listOf(),
    var content: String = "",
    var homeWorkId: Long = 0L,
    var acctGuid: String = ""
)
