/*
 * Event codes carried by MainEvent, grouped by feature: logout, choosing class notice receivers,
 * homework, notices, leave requests, IM conversation-list updates, scores, contact selection and
 * the main screen's contact badge count. Each constant is one event key, and a receiver tells
 * events apart by comparing against these values.
 */
package com.normelia.module.common.app

enum class Code {
    //用户登出事件
    LOGOUT,

    //班级发通知时选择班级等接收者时的新消息事件
    CLASS_PUBLIC_STUDENT_CHANGE,
    CLASS_PUBLIC_PARENT_CHANGE,

    //作业内容页面更新事件
    CLASS_HOMEWORK_CONTENT_UPDATE,

    //作业发布成功事件
    CLASS_PUBLISH_HOMEWORK_SUCCESS,
    //作业提交成功事件
    CLASS_SUBMIT_HOMEWORK,
    //作业批改成功事件
    CLASS_CORRECT_SUCCESS,
    //发通知成功事件
    CLASS_PUBLISH_NOTIFY_SUCCESS,
    //确认通知事件
    CLASS_CONFIRM_NOTIFY,
    //清除未读消息事件
    CLASS_UNREAD_COUNT_CLEAR,

    CLASS_SELECT_LEAVE,//选择请假类型
    CLASS_SELECT_PARENT,//选择监护人事件
    CLASS_SELECT_APPROVER,//选择审批人事件
    CLASS_SELECT_CC_PEOPLE,//选择抄送人事件
    CLASS_LEAVE_SUCCESS,//发布请假成功事件
    CLASS_APPROVE_SUCCESS,//审批通过
    CLASS_REJECT_SUCCESS,//驳回成功


    //更新会话列表中的作业数据
    IM_CUSTOM_MSG_HOMEWORK_CREATE,
    IM_CUSTOM_MSG_HOMEWORK_UPDATE,
    IM_CUSTOM_MSG_HOMEWORK_DELETE,
    IM_CUSTOM_MSG_HOMEWORK_STATUS_CHANGE,

    //更新会话列表中的通知数据
    IM_CUSTOM_MSG_NOTIFY_CREATE,
    IM_CUSTOM_MSG_NOTIFY_UPDATE,
    IM_CUSTOM_MSG_NOTIFY_DELETE,
    IM_CUSTOM_MSG_NOTIFY_STATUS_CHANGE,

    //更新会话列表中的请假数据
    IM_CUSTOM_MSG_LEAVE_CREATE,
    IM_CUSTOM_MSG_LEAVE_UPDATE,
    IM_CUSTOM_MSG_LEAVE_DELETE,
    IM_CUSTOM_MSG_LEAVE_STATUS_CHANGE,

    /**
     * These IM and score codes carry no comment, so only their names describe them.
     */
    IM_SEARCH,
    IM_SCORE_CREATE,
    IM_SCORE_SHARE,
    IM_SCORE_STATUS_CHANGE,
    IM_SCORE_DELETE,
    IM_SCORE_UPDATE,
    IM_CHANGE_SELECTED_ID,
    IM_CREATE_TEAM,
    //IM通讯录选择改变
    IM_ADDRESS_CHANGE_SELECTED,
    IM_ADDRESS_FINISH,
    IM_CONTACT_SELECT_CHANGE,
    IM_MESSAGE_RECORD_UPDATE,
    //IM主界面通讯录标记总数更新
    MAIN_CONTACT_UNREAD_COUNT
}
