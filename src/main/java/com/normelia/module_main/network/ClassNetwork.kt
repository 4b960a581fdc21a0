/*
 * Wraps each class-related remote call in a suspending function that switches to the IO
 * dispatcher, calls the ClassApiService method of the same name with its arguments unchanged, and
 * suspends on await for the reply. Every function uses the one service instance held by the
 * singleton and keeps no other state, so the functions can be called in any order and from any
 * coroutine. Each result reaches the caller as the value of withContext. Nothing here catches
 * exceptions, so anything thrown by a service call or by await goes up to the calling coroutine.
 */
package com.normelia.module_main.network

import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.NotifyModel
import com.normelia.module.common.model.ScoreModel
import com.normelia.module.common.network.ServiceCreator
import com.normelia.module.common.network.await
import com.normelia.module_classes.model.CommentModel
import com.normelia.module_classes.model.CorrectModel
import com.normelia.module_classes.model.GoodHomeworkModel
import com.normelia.module_classes.model.GroupMemberModel
import com.normelia.module_classes.model.HomeworkStateListModel
import com.normelia.module_classes.model.HomeworkSubmitModel
import com.normelia.module_classes.model.LeaveModel
import com.normelia.module_classes.model.LeavePersonModel
import com.normelia.module_classes.model.LeaveScheduleModel
import com.normelia.module_classes.model.NotifyDetailModel
import com.normelia.module_classes.model.NotifyTypeModel
import com.normelia.module_classes.model.PersonalHomeworkModel
import com.normelia.module_classes.model.ScheduleModel
import com.normelia.module_classes.model.ScoreRankModel
import com.normelia.module_classes.model.ScoreStateModel
import com.normelia.module_classes.model.SubjectModel
import com.normelia.module_classes.model.SubmitHomeworkModel
import com.normelia.module_classes.params.ParamsApproveLeave
import com.normelia.module_classes.params.ParamsComment
import com.normelia.module_classes.params.ParamsConfirmNotify
import com.normelia.module_classes.params.ParamsCorrectHomework
import com.normelia.module_classes.params.ParamsLeave
import com.normelia.module_classes.params.ParamsPublishHomework
import com.normelia.module_classes.params.ParamsPublishNotify
import com.normelia.module_main.network.api.ClassApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * As a Kotlin object this is created on first access, which also builds the shared service, so
 * callers never construct it.
 */
object ClassNetwork {

    /**
     * Built once through ServiceCreator from the ClassApiService interface and reused by every
     * function below; no function replaces or resets it.
     */
    private val classApiService = ServiceCreator.create(ClassApiService::class.java)

    /**
     * 发布作业
     */
    suspend fun publishHomework(paramsPublishHomework: ParamsPublishHomework) = withContext(Dispatchers.IO) {
        // The awaited reply is the last expression of the withContext block, so it becomes the
        // function's result. With no declared return type, Kotlin infers the type from await, here
        // and in the other untyped functions.
        classApiService.publishHomework(paramsPublishHomework).await()
    }

    /**
     * 更新作业
     */
    suspend fun updateHomework(homeworkId:Long,paramsPublishHomework: ParamsPublishHomework) = withContext(Dispatchers.IO) {
        // The homework id and the publish params are passed as separate arguments and forwarded
        // unchanged, and nothing here checks that they refer to the same homework.
        classApiService.updateHomework(homeworkId,paramsPublishHomework).await()
    }

    /**
     * 获取班级成员列表
     */
    suspend fun getGroupMember(classGuid: String, schoolId: Long): GroupMemberModel = withContext(Dispatchers.IO) {
        // classGuid and schoolId go straight to the service, and the reply is typed as
        // GroupMemberModel.
        classApiService.getGroupMember(classGuid,schoolId).await()
    }

    /**
     * 获取老师的作业列表
     */
    suspend fun getHomeworkList(teacherGuid: String?, classGuid: String, pageIndex: Int, pageSize: Int): ListModel<HomeworkModel> = withContext(Dispatchers.IO) {
        // teacherGuid is nullable and forwarded as it is. For example, getHomeworkList(null, "c1",
        // 1, 20) hands null, "c1", 1 and 20 straight to the service, with no default page values
        // and no range checks.
        classApiService.getHomeworkList(teacherGuid, classGuid, pageIndex, pageSize).await()
    }

    /**
     * 获取学生的作业列表
     */
    suspend fun studentGetHomeworkList(tab: Int, pageIndex: Int, pageSize: Int): ListModel<HomeworkModel> = withContext(Dispatchers.IO) {
        // tab is an Int forwarded without checks, so the values it accepts are whatever the
        // service accepts.
        classApiService.studentGetHomeworkList(tab, pageIndex, pageSize).await()
    }

    /**
     * 作业详情
     */
    suspend fun getHomeworkDetail(id: Long): HomeworkModel = withContext(Dispatchers.IO) {
        classApiService.getHomeworkDetail(id).await()
    }

    /**
     * 作业提交情况
     */
    suspend fun getHomeworkStateList(id: Long, classId: String): HomeworkStateListModel = withContext(Dispatchers.IO) {
        // The homework id and the class id string are both needed, and the reply arrives as a
        // single HomeworkStateListModel rather than a paged list.
        classApiService.getHomeworkStateList(id, classId).await()
    }

    /**
     * 学生提交作业记录列表
     */
    suspend fun getSubmitHistoryList(homeworkId: Long, acctGuid: String, pageIndex: Int, pageSize: Int): ListModel<SubmitHomeworkModel> = withContext(Dispatchers.IO) {
        // pageIndex and pageSize pass through untouched, so a caller that wants the next page must
        // advance pageIndex itself.
        classApiService.getSubmitHistoryList(homeworkId, acctGuid, pageIndex, pageSize).await()
    }

    /**
     * 学生提交作业记录列表 -> 本次提交的信息
     */
    suspend fun getNewSubmitHomework(homeworkId: Long, acctGuid: String): SubmitHomeworkModel = withContext(Dispatchers.IO) {
        // Takes the same homeworkId and acctGuid pair as the history list but returns a single
        // SubmitHomeworkModel instead of a page.
        classApiService.getNewSubmitHomework(homeworkId, acctGuid).await()
    }

    /**
     * 作业详情（普通作业）-> 本次提交及批改的信息
     */
    suspend fun getNewSubmitAndCorrect(homeworkId: Long, acctGuid: String): PersonalHomeworkModel = withContext(Dispatchers.IO) {
        classApiService.getNewSubmitAndCorrect(homeworkId, acctGuid).await()
    }

    /**
     * 作业详情（普通作业）-> 历史提交及批改的信息
     */
    suspend fun getSubmitHistoryListAndCorrect(homeworkId: Long, acctGuid: String, pageIndex: Int, pageSize: Int): ListModel<PersonalHomeworkModel> = withContext(Dispatchers.IO) {
        // Takes the same four arguments as getSubmitHistoryList but calls a different service
        // method, whose items are PersonalHomeworkModel instead of SubmitHomeworkModel.
        classApiService.getSubmitHistoryListAndCorrect(homeworkId, acctGuid, pageIndex, pageSize).await()
    }

    /**
     * 删除作业
     */
    suspend fun deleteHomework(id: Long) = withContext(Dispatchers.IO) {
        classApiService.deleteHomework(id).await()
    }

    /**
     * 学生提交作业
     */
    suspend fun submitHomework(homeworkSubmitModel: HomeworkSubmitModel) = withContext(Dispatchers.IO) {
        classApiService.submitHomework(homeworkSubmitModel).await()
    }

    /**
     * 获取作业批改列表
     */
    suspend fun getCorrectList(homeworkId: Long, acctGuid: String, pageSize: Int): ListModel<CorrectModel> = withContext(Dispatchers.IO) {
        // Only pageSize is sent here, with no pageIndex, so a caller cannot choose a page through
        // this function.
        classApiService.getCorrectList(homeworkId, acctGuid, pageSize).await()
    }

    /**
     * 批改作业
     */
    suspend fun submitCorrect(params: ParamsCorrectHomework) = withContext(Dispatchers.IO) {
        // submitCorrect and repulseCorrect take the same ParamsCorrectHomework type and differ
        // only in the service method they call, so the caller chooses the action by choosing the
        // function.
        classApiService.submitCorrect(params).await()
    }

    /**
     * 驳回作业
     */
    suspend fun repulseCorrect(params: ParamsCorrectHomework) = withContext(Dispatchers.IO) {
        classApiService.repulseCorrect(params).await()
    }

    /**
     * 删除批改内容
     */
    suspend fun deleteCorrect(correctId: Long) = withContext(Dispatchers.IO) {
        // Only the correction id is sent; nothing here checks whether that correction exists.
        classApiService.deleteCorrect(correctId).await()
    }

    /**
     * 更新批改内容
     */
    suspend fun updateCorrect(correctId: Long, params: ParamsCorrectHomework) = withContext(Dispatchers.IO) {
        // correctId identifies the record and params carry the new content, and both are forwarded
        // unchanged.
        classApiService.updateCorrect(correctId, params).await()
    }

    /**
     * 获取优秀范文
     */
    suspend fun getGoodHomeworkList(homeworkId: Long, pageIndex: Int, pageSize: Int): ListModel<GoodHomeworkModel> = withContext(Dispatchers.IO) {
        classApiService.getGoodHomeworkList(homeworkId, pageIndex, pageSize).await()
    }

    /**
     * 老师获取通知列表
     */
    suspend fun getTeacherNotifyList(teacherGuid: String?, classGuid: String, pageIndex: Int, pageSize: Int): ListModel<NotifyModel> = withContext(Dispatchers.IO) {
        // Same argument shape as getHomeworkList, including a nullable teacherGuid, but it calls
        // the notice service method and returns NotifyModel items.
        classApiService.getTeacherNotifyList(teacherGuid, classGuid, pageIndex, pageSize).await()
    }

    /**
     * 学生获取通知列表
     */
    suspend fun getStudentNotifyList(userGuid: String, tab: Int, pageIndex: Int, pageSize: Int): ListModel<NotifyModel> = withContext(Dispatchers.IO) {
        classApiService.getStudentNotifyList(userGuid, tab, pageIndex, pageSize).await()
    }

    /**
     * 删除通知
     */
    suspend fun deleteNotify(notifyId: Long) = withContext(Dispatchers.IO) {
        classApiService.deleteNotify(notifyId).await()
    }

    /**
     * 发布通知
     */
    suspend fun publishNotify(params: ParamsPublishNotify) = withContext(Dispatchers.IO) {
        classApiService.publishNotify(params).await()
    }

    /**
     * 发布通知 im
     */
    suspend fun publishNotifyWithIm(params: ParamsPublishNotify) = withContext(Dispatchers.IO) {
        // Takes the same params as publishNotify but calls a separate service method, so calling
        // both functions for one notice sends two separate requests.
        classApiService.publishNotifyWithIm(params).await()
    }

    /**
     * 编辑通知
     */
    suspend fun updateNotify(notifyId: Long, params: ParamsPublishNotify) = withContext(Dispatchers.IO) {
        classApiService.updateNotify(notifyId, params).await()
    }

    /**
     * 通知详情
     */
    suspend fun getNotifyDetail(notifyId: Long, acctGuid: String?): NotifyDetailModel = withContext(Dispatchers.IO) {
        // acctGuid is nullable and goes through as it is, with no substitute value filled in here.
        classApiService.getNotifyDetail(notifyId, acctGuid).await()
    }

    /**
     * 通知确认情况
     */
    suspend fun getNotifyStateList(notifyId: Long): NotifyTypeModel = withContext(Dispatchers.IO) {
        // Only the notice id is sent, and the reply is typed as NotifyTypeModel.
        classApiService.getNotifyStateList(notifyId).await()
    }

    /**
     * 家长通知确认
     */
    suspend fun confirmNotify(params: ParamsConfirmNotify) = withContext(Dispatchers.IO) {
        classApiService.confirmNotify(params).await()
    }

    /**
     * 获取班级课程表
     */
    suspend fun getScheduleList(schoolId: Long, classGuid: String): ScheduleModel =
        withContext(Dispatchers.IO) {
            // Apart from the line break before withContext, this works like every other function
            // here: IO dispatcher, service call, then await.
            classApiService.getScheduleList(schoolId, classGuid).await()
        }


    /**
     * 获取最近请假的老师
     */
    suspend fun getLeaveTeacherList(studentId: String): LeavePersonModel = withContext(Dispatchers.IO) {
        // The parameter is named studentId but is a String that is forwarded unchanged.
        classApiService.getLeaveTeacherList(studentId).await()
    }

    /**
     * 获取班级所有老师信息
     */
    suspend fun getLeavePersonList(classGuid: String): LeavePersonModel = withContext(Dispatchers.IO) {
        classApiService.getLeavePersonList(classGuid).await()
    }

    /**
     * 获取请假老师的课程表列表
     */
    suspend fun getLeaveScheduleTeacherList(startTime : String, endTime : String, classGuid: String,pageIndex: Int,pageSize: Int): List<LeaveScheduleModel> = withContext(Dispatchers.IO) {
        // Returns a plain List instead of a ListModel even though it takes pageIndex and pageSize.
        // startTime and endTime are Strings forwarded without parsing, so their format is whatever
        // the service expects.
        classApiService.getLeaveScheduleTeacherList(startTime,endTime, classGuid,pageIndex,pageSize).await()
    }


    /**
     * 发起请假
     */
    suspend fun postLeave(params: ParamsLeave) = withContext(Dispatchers.IO) {
        classApiService.postLeave(params).await()
    }

    /**
     * 班级请假列表
     */
    suspend fun getLeaveListAll(classGuid: String, pageIndex: Int, pageSize: Int): ListModel<LeaveModel> = withContext(Dispatchers.IO) {
        classApiService.getLeaveListAll(classGuid, pageIndex, pageSize).await()
    }

    /**
     * 获取老师待审批的请假列表
     */
    suspend fun getLeaveListWaitApprove(classGuid: String, auditStatus: String,pageIndex: Int, pageSize: Int): ListModel<LeaveModel> = withContext(Dispatchers.IO) {
        // auditStatus is a free String passed through as it is. This function and
        // getLeaveListApprove have the same parameters and differ only in the service method they
        // call.
        classApiService.getLeaveListWaitApprove(classGuid, auditStatus,pageIndex, pageSize).await()
    }

    /**
     * 获取老师已审批的请假列表
     */
    suspend fun getLeaveListApprove(classGuid: String, auditStatus: String, pageIndex: Int, pageSize: Int): ListModel<LeaveModel> = withContext(Dispatchers.IO) {
        classApiService.getLeaveListApprove(classGuid,auditStatus, pageIndex, pageSize).await()
    }

    /**
     * 获取请假详情
     */
    suspend fun getLeaveDetail(leaveId: Long): LeaveModel = withContext(Dispatchers.IO) {
        // The reply is typed as LeaveModel, the same type as the items in the leave lists above.
        classApiService.getLeaveDetail(leaveId).await()
    }

    /**
     * 审批请假
     */
    suspend fun approveLeave(params: ParamsApproveLeave) = withContext(Dispatchers.IO) {
        // The whole approval is carried in ParamsApproveLeave, and nothing here changes it before
        // sending.
        classApiService.approveLeave(params).await()
    }

    /**
     * 获取学生的考试成绩列表
     */
    suspend fun getStudentScoreList(classGuid: String, tab: Int, pageIndex: Int, pageSize: Int): ListModel<ScoreModel> = withContext(Dispatchers.IO) {
        classApiService.getStudentScoreList(classGuid, tab, pageIndex, pageSize).await()
    }

    /**
     * 获取老师的考试成绩列表
     */
    suspend fun getTeacherScoreList(classGuid: String, teacherGuid: String, tab: Int, pageIndex: Int, pageSize: Int): ListModel<ScoreModel> = withContext(Dispatchers.IO) {
        // Differs from getStudentScoreList only by the extra teacherGuid, which here is non-null,
        // unlike in the homework and notice list calls.
        classApiService.getTeacherScoreList(classGuid, teacherGuid, tab, pageIndex, pageSize).await()
    }

    /**
     * 获取成绩统计信息
     */
    suspend fun getScoreDetail(examId: Long, studentGuid: String, classGuid: String): ScoreRankModel = withContext(Dispatchers.IO) {
        // All three identifiers are required and forwarded in the order examId, studentGuid,
        // classGuid, so swapping the two guid strings would still compile.
        classApiService.getScoreDetail(examId, studentGuid, classGuid).await()
    }

    /**
     * 获取考试家长提交状态列表
     */
    suspend fun getScoreStateList(examId: Long): ScoreStateModel = withContext(Dispatchers.IO) {
        classApiService.getScoreStateList(examId).await()
    }

    /**
     * 考试家长提交成绩
     */
    suspend fun notifyParent(id: Long) = withContext(Dispatchers.IO) {
        // Only the id is sent, and the inferred result type comes from await.
        classApiService.notifyParent(id).await()
    }

    /**
     * 获取科目列表
     */
    suspend fun getSubjectList(schoolId: Long): List<SubjectModel> = withContext(Dispatchers.IO) {
        // Returns a plain List with no paging arguments, filtered only by schoolId.
        classApiService.getSubjectList(schoolId).await()
    }

    /**
     * 获取评语列表
     */
    suspend fun getComments(teacherGuid: String): List<CommentModel> = withContext(Dispatchers.IO) {
        // Returns a plain List for the given teacherGuid, with no paging.
        classApiService.getComments(teacherGuid).await()
    }

    /**
     * 添加评语
     */
    suspend fun addComment(params: ParamsComment): CommentModel = withContext(Dispatchers.IO) {
        // Unlike most of the write calls, this one declares its return type, so the caller
        // receives the CommentModel from the reply.
        classApiService.addComment(params).await()
    }

    /**
     * 删除评语
     */
    suspend fun deleteComment(id: Long) = withContext(Dispatchers.IO) {
        // Only the comment id is sent, and the result type is inferred from await, as in the other
        // delete functions.
        classApiService.deleteComment(id).await()
    }
}
