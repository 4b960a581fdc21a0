/*
 * Holds one leave request as a mutable value: the reason, the day count, the start and end times,
 * the approvers and copied recipients, the attachment ids, and the child it concerns.
 */
package com.normelia.module_classes.params

/**
 * All ten properties are Strings that default to empty, so an instance can be built with no
 * arguments. Even the day count and times are text, and each group of ids travels as one string
 * rather than a list.
 */
data class ParamsLeave(

        /**
         * 请假原因
         */
        var content: String = "",
        /**
         * 请假天数
         */
        var leaveDay: String = "",
        /**
         * 请假开始时间
         */
        var startTime: String = "",
        /**
         * 请假结束时间
         */
        var endTime: String = "",
        /**
         * 审批人，指定第一个审批人
         */
        var approverIds: String ="",
        /**
         * 抄送人
         */
        var transmittersIds: String = "",
        /**
         * 附件id列表，用逗号隔开
         */
        var fileIds: String = "",
        /**
         * 你要申请请假的孩子id
         */
        var parentGuid: String = "",
        /**
         * 请假条附件id列表
         */
        var parentFileId: String = "",
        /**
         * 请假业务id，如果为空则是新增，修改此字段则代表修改操作
         */
        var leaveGuid: String = ""
)
