package com.normelia.module_classes.model

/**
 * Every property has a default, so the class also gets a no-argument constructor, and a missing
 * value reads as an empty string, zero, an empty list or an empty AttachFile, never as null.
 * Multiple ids or names are carried as one comma-separated string, not as a list. userAuditStatus
 * holds its numeric code as a String, so compare it against "0" to "6". Because this is a data
 * class, equality and hashCode cover every field, including both lists, and a copy shares those
 * lists with the original.
 */
data class LeaveModel(
    /**
     * 销假有效时间
     */
    var adoptTime: String = "",
    /**
     *申请人所在班级id
     */
    var applicantClassId: String = "",
    /**
     *申请人所在班级
     */
    var applicantClassName: String = "",
    /**
     *申请人id
     */
    var applicantId: Int = 0,
    /**
     *申请人姓名
     */
    var applicantName: String = "",
    /**
     *请假申请时间
     */
    var applyTime: String = "",
    /**
     *审核人姓名
     */
    var appproverNames: String = "",
    /**
     *  请求标识ID
     */
    var approvalType: Int = 0,
    /**
     *审批人部门id
     */
    var approverDepartmentId: Int = 0,
    /**
     *审批人部门
     */
    var approverDepartmentName: String = "",
    /**
     *审核人id
     */
    var approverId: String = "",
    /**
     * 审核人ids
     */
    var approverIds: String = "",
    /**
     *审核人（班主任）名称，多个逗号隔开
     */
    var approverName: String = "",
    /**
     *审核状态名称
     */
    var auditStatus: String = "",
    /**
     * 是否可以撤销，申请人在审核期间可以撤销
     *可撤销则返回请求标识GUID
     *不可撤销则返回0
     */
    var canRepeal: Int = 0,
    /**
     *请假理由
     */
    var content: String = "",
    /**
     *请假结束时间
     */
    var endTime: String = "",
    /**
     *user审核状态  0: 待审核， 1: 已通过 2：待接收 3：已接收 4：已拒绝， 5：撤销 6：销假
     */
    var userAuditStatus: String = "",
    /**
     *附件列表
     */
    var exgenceAttachFiles: List<AttachFile> = listOf(),
    /**
     *请假单核销附件
     */
    var exgenceParentFiles: AttachFile = AttachFile(),
    /**
     * 审核历史记录
     */
    var exgenceRecords: List<Record> = listOf(),
    /**
     * 审核业务类型   0审批  1 请假事假 2 请假病假 3 请假公假 4离园申请 5入园申请  6补卡申请   7请假销假 8: 教学设备借用审批
     */
    var exgenceTypeId: Int = 0,
    /**
     * 审核业务类型名称
     */
    var exgenceTypeName: String = "",
    /**
     *  请假附件id  多个逗号隔开
     */
    var fileIds: String = "",
    /**
     *申请时间
     */
    var gmtCreate: String = "",
    /**
     *  Long 当前登录人
     */
    var id: Long = 0,
    /**
     * 是否删除
     */
    var isDelete: Int = 0,
    var leaveDay: String = "",
    var leaveEndTime: String = "",
    var leaveGuid: String = "",
    var leaveName: String = "",
    var leaveStartTime: String = "",
    var parentFileId: String = "",
    var parentGuid: String = "",
    var startTime: String = "",
    /**
     * 传阅人ids
     */
    var transmittersIds: String = "",

    /**
     * 传阅人
     */
    var transmittersNames: String = ""


)
