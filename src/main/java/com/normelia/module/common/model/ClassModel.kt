package com.normelia.module.common.model

/**
 * A class of the user, with the counts of new homework, scores, notices and leave requests.
 */
data class ClassModel(
        var guid: String = "",
        var name: String = "",
        var count: Int = 0,
        var achievementCount: Int = 0,
        var notifyCount: Int = 0,
        var exgenceCount: Int = 0
)
