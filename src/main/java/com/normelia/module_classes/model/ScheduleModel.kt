/*
 * Carries a timetable split into morning and afternoon lists of DayEntity, with weekday labels and
 * each half-day's start and end times.
 */
package com.normelia.module_classes.model

/**
 * Every field defaults to empty, so an instance can be built with no arguments.
 */
data class ScheduleModel (
    /**
     * 下午
     */
    var afternoon: List<DayEntity> =  emptyList(),
    /**
     * 上午
     */
    var morning: List<DayEntity> = emptyList(),
    /**
     * 工作日数组
     */
    var weekdays: List<String> = emptyList(),
    /**
     * 上午开始时间
     */
    var morningStartTime: String = "",
    /**
     * 上午结束时间
     */
    var morningEndTime: String = "",
    /**
     * 下午开始时间
     */
    var afterStartTime: String = "",
    /**
     * 下午结束时间
     */
    var afterEndTime: String = ""
)
