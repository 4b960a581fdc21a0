/*
 * Pairs a guid string with a name string, and both start empty when not given.
 */
package com.normelia.module_classes.model

data class LeaveScheduleModel(
    var guid : String = "",
    var name : String = ""
)
