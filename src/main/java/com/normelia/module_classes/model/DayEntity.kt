/*
 * Groups one Lesson per weekday with a school id and a time description; every field has a
 * default, so DayEntity() builds with a fresh Lesson() for each day.
 */
package com.normelia.module_classes.model

data class DayEntity(
    var fridayEntity: Lesson = Lesson(),
    var mondayEntity: Lesson = Lesson(),
    var saturdayEntity: Lesson = Lesson(),
    var schoolId: Int = 0,
    var sundayEntity: Lesson = Lesson(),
    var thursdayEntity: Lesson = Lesson(),
    var timeDesc: String = "",
    var tuesdayEntity: Lesson = Lesson(),
    var wednesdayEntity: Lesson = Lesson()
)
