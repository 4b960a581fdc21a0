/*
 * Audit fields: status, exgenceId, attached file guid, suggestion and approver id, each defaulting
 * to empty or zero.
 */
package com.normelia.module_classes.params

data class ParamsApproveLeave(
    var auditStatus: String = "",
    var exgenceId: Long = 0,
    var fileGuid: String = "",
    var suggest: String = "",
    var approverId: String = ""
)
