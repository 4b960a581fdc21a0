/*
 * Holds place, score and description as text, all defaulting to empty strings.
 */
package com.normelia.module_classes.model

data class SubjectScore(
    var place: String = "",
    var score: String = "",
    var subjectDesc: String = ""
)
