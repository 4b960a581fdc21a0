/*
 * Holds one student's class, total score and state string, with every field defaulting to an empty
 * string.
 */
package com.normelia.module_classes.model

data class ScoreStateItem(
    var classGuid: String = "",
    var className: String = "",
    var state: String = "",
    var studentGuid: String = "",
    var studentName: String = "",
    var totalScore: String = ""
)
