/*
 * Holds one lesson's course, section and time-slot ids, its start and end times, its subject,
 * teacher and weekday, with times and weekday kept as plain strings.
 */
package com.normelia.module_classes.model

/**
 * Each field has a default, so a Lesson can be built with no arguments and its var properties set
 * later.
 */
data class Lesson(
    var courseId: Int = 0,
    var endTime: String = "",
    var sectionId: Int = 0,
    var startTime: String = "",
    var subject: String = "",
    var teacherGuid: String = "",
    var teacherName: String = "",
    var timeDesc: String = "",
    var timeId: Int = 0,
    var weekday: String = ""
)
