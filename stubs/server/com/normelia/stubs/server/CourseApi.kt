// Stand-in for the school's REST server: a class's timetable (api/course/list), from the roster.
package com.normelia.stubs.server

import com.normelia.module_classes.model.DayEntity
import com.normelia.module_classes.model.Lesson
import com.normelia.module_classes.model.ScheduleModel

internal fun SchoolServer.courseApi() {
    get("api/course/list") {
        val roster = store.roster
        val schoolClass = roster.classes.find { it.guid == query("classId") } ?: throw ApiError("班级不存在")
        val morning = roster.periods.filter { it.half == "上午" }
        val afternoon = roster.periods.filter { it.half == "下午" }
        ScheduleModel(
                morning = morning.map { roster.periodRow(schoolClass, it) },
                afternoon = afternoon.map { roster.periodRow(schoolClass, it) },
                weekdays = roster.weekdays,
                morningStartTime = morning.firstOrNull()?.startTime.orEmpty(),
                morningEndTime = morning.lastOrNull()?.endTime.orEmpty(),
                afterStartTime = afternoon.firstOrNull()?.startTime.orEmpty(),
                afterEndTime = afternoon.lastOrNull()?.endTime.orEmpty())
    }
}

/** One period's lessons on the roster's weekdays (Monday to Friday); a day without a lesson then is an empty Lesson. */
private fun Roster.periodRow(schoolClass: SchoolClass, period: Period): DayEntity {
    val index = periods.indexOf(period)
    val days = weekdays.map { weekday ->
        val subject = schoolClass.timetable[weekday]?.getOrNull(index).orEmpty()
        if (subject.isEmpty()) return@map Lesson()
        val subjectId = subjects.find { it.name == subject }?.id
        val teacher = schoolClass.teachers.find { it.subjectId == subjectId }?.let { user(it.teacherGuid) }
        Lesson(subject = subject, teacherGuid = teacher?.userGuid.orEmpty(), teacherName = teacher?.name.orEmpty(),
                startTime = period.startTime, endTime = period.endTime, sectionId = period.section, weekday = weekday,
                timeDesc = period.half)
    }
    return DayEntity(mondayEntity = days[0], tuesdayEntity = days[1], wednesdayEntity = days[2],
            thursdayEntity = days[3], fridayEntity = days[4], timeDesc = period.half)
}
