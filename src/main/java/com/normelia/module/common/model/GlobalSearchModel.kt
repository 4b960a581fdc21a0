package com.normelia.module.common.model

/**
 * One hit of the global search of homework, notices, scores or leave requests.
 */
data class GlobalSearchModel(
        var id: Long = 0L,
        var classGuid: String = "",
        var studentGuid: String = "",
        var title: String = "",
        var className: String = ""
)
