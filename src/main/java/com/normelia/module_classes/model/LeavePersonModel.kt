/*
 * Holds two lists, one of Leave values and one of Teacher values, and both start empty when not
 * supplied.
 */
package com.normelia.module_classes.model

data class LeavePersonModel(
    var leaveList : List<Leave> = emptyList(),
    var teacherList : List<Teacher> = emptyList()

)
