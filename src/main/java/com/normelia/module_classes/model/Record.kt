/*
 * Holds a record's fields in a mutable data class whose properties all default to an empty string
 * or zero.
 */
package com.normelia.module_classes.model

/**
 * All-default parameters give the JVM a no-argument constructor.
 */
data class Record(
    var applyTime: String = "",
    var approverDepartmentId: Int = 0,
    var approverDepartmentName: String = "",
    var approverId: String = "",
    var approverName: String = "",
    var auditStatus: String = "",
    var auditType: Int = 0,
    var display: Int = 0,
    var examineTime: String = "",
    var exgenceId: Int = 0,
    var fileGuid: String = "",
    var fileName: String = "",
    var guid: String = "",
    var isDelete: Int = 0,
    var remark: String = "",
    var sort: Int = 0,
    var suggest: String = ""
)
