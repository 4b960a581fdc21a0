/*
 * Leave-list filter tabs; declaration order gives the listed numbers 0 to 4.
 */
package com.normelia.module_classes.enums

/// 枚举：请假流程列表状态 [0:全部,1:待批,2:已批,3:待确认,4:驳回]
enum class LeaveListEnum {
    ALL, // 0
    PENDING_APPROVE, // 1
    APPROVE,// 2
    PENDING_CONFIRM,// 3
    REJECT //4
}
