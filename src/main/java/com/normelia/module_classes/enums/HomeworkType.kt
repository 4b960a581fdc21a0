package com.normelia.module_classes.enums

/**
 * Declaration order fixes each ordinal, so appending is the only non-breaking change.
 */
enum class HomeworkType {

    AWAITING_APPROVAL, //待批
    APPROVED,    //已批
    BACK_TO,     //驳回
    UNPAID     , //未交
    VIEW       ,//查看
    UN_VIEW    //非家长查看
}
