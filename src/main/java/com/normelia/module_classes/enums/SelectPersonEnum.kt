package com.normelia.module_classes.enums

/**
 * New entries go at the end to keep existing ordinals.
 */
enum class SelectPersonEnum {
    LEAVE_PEOPLE, //请假人
    GUARDIAN, //监护人
    APPROVER, //审批人
    CC_PEOPLE, //抄送人

}
