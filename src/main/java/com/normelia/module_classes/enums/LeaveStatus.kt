/*
 * Leave request statuses keyed by display label; getLeaveStatus resolves a label by exact match.
 */
package com.normelia.module_classes.enums

///  枚举：请假状态
enum class LeaveStatus(var type:String) {
    TO_BE_SIGNED("待签字"),
    PENDING("待审批"),
    APPROVE("审批通过"),
    FAILURE_OF_APPROVAL("审批不通过"),
    NONE(""),
    UNDONE("已撤销"),
    ;

    companion object {
        fun getLeaveStatus(type: String): LeaveStatus {
            for (leaveStatus in values()) {
                if (leaveStatus.type == type) return leaveStatus
            }
            // Any unmatched label maps to NONE instead of throwing.
            return NONE
        }
    }
}
