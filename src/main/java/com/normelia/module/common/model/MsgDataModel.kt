/*
 * Groups a message's homework, notification and score objects with its class Guid, pending count,
 * state and stored count record. Every field has a default, so an empty instance can be built and
 * filled in field by field.
 */
package com.normelia.module.common.model

data class MsgDataModel(
        var classGuid: String = "",//班级Guid（通知代表学校Guid）
        var count: Int = 0,//未处理总数
        var homeWorkVO: HomeworkModel = HomeworkModel(),//作业对象
        var state: String = "",//状态
        var deleteId: Long = 0,
        var notifyVO: NotifyModel = NotifyModel(),//通知对象
        var achievementMsgVO: ScoreModel = ScoreModel(),//测评对象
        var messageRecordVO: MessageRecord = MessageRecord()//消息数目记录
)
