/*
 * Pairs one time string with the SubjectModel entries listed under it.
 */
package com.normelia.module_classes.model

data class ScheduleItemModel(
    val time: String,
    val subjectList: List<SubjectModel>
)
