/*
 * Declares the HTTP endpoints the class module talks to: homework publishing, feedback and
 * correction, comment presets, timetable, leave requests and approval, notices, exam scores and
 * the class address book. Retrofit builds the implementation from the annotations, so each method
 * only describes a request: the relative path, with {…} segments filled from @Path arguments,
 * @Query arguments appended to the URL, and @Body objects serialized as the request body. Every
 * method returns an unstarted Call around a ResultModel, ResultListModel or ResultList envelope;
 * nothing is sent until the caller executes or enqueues it, and one Call can run only once.
 */
package com.normelia.module_main.network.api

import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.model.NotifyModel
import com.normelia.module.common.model.ResultList
import com.normelia.module.common.model.ResultListModel
import com.normelia.module.common.model.ResultModel
import com.normelia.module.common.model.ScoreModel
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

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The annotation strings, not the Kotlin parameter names, are what goes on the wire:
 * getScheduleList sends its classGuid argument under the query key classId, the leave list
 * endpoints page with pageNum while the homework, notice and score lists use pageIndex, and
 * getCorrectList sends only pageSize. Retrofit drops nullable query arguments from the URL when
 * they are null, such as teacherGuid in getHomeworkList or acctGuid in getNotifyDetail.
 * deleteComment is declared as POST, while deleteHomework, deleteCorrect and deleteNotify use
 * DELETE.
 */
interface ClassApiService {
    /**
     * 获取老师作业列表
     */
    @GET("api/home/work/list")
    fun getHomeworkList(
            @Query("teacherGuid") teacherGuid: String?,
            @Query("classGuid") classGuid: String,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<HomeworkModel>>


    /**
     * 获取老师作业详情
     */
    @GET("api/home/work/get/{homeWorkId}")
    fun getHomeworkDetail(@Path("homeWorkId") id: Long): Call<ResultModel<HomeworkModel>>


    /**
     * 老师发布作业
     */
    @POST("api/home/work/publish")
    fun publishHomework(@Body paramsPublishHomework: ParamsPublishHomework): Call<ResultModel<Any>>

    /**
     * 老师更新作业
     */
    @PUT("api/home/work/update/{homeWorkId}")
    fun updateHomework(@Path("homeWorkId") homeWorkId: Long, @Body paramsPublishHomework: ParamsPublishHomework): Call<ResultModel<Any>>

    /**
     * 获取老师作业完成情况
     */
    @GET("api/home/work/listState")
    fun getHomeworkStateList(@Query("homeWorkId") homeWorkId: Long, @Query("classGuid") classGuid: String):
            Call<ResultModel<HomeworkStateListModel>>


    /**
     * 老师删除作业
     */
    @DELETE("api/home/work/delete/{homeWorkId}")
    fun deleteHomework(@Path("homeWorkId") id: Long): Call<ResultModel<Any>>

    /**
     * 学生 获取家庭作业列表
     */
    @GET("api/home/work/feedBack/queryHomeSchoolWorkList")
    fun studentGetHomeworkList(
            @Query("tab") tab: Int,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int): Call<ResultListModel<HomeworkModel>>


    /**
     * 学生 获取反馈作业
     */
    @GET("api/home/work/feedBack/getNewSubmitFeedBackAndCorrect")
    fun getNewSubmitAndCorrect(@Query("homeWorkId") homeWorkId: Long, @Query("acctGuid") acctGuid: String)
            : Call<ResultModel<PersonalHomeworkModel>>

    /**
     * 学生 获取反馈作业
     */
    @GET("api/home/work/feedBack/getSubmitFeedBackHistoryListAndCorrect")
    fun getSubmitHistoryListAndCorrect(
            @Query("homeWorkId") homeWorkId: Long,
            @Query("acctGuid") acctGuid: String,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int)
            : Call<ResultListModel<PersonalHomeworkModel>>

    /**
     * 教师 获取最新提交情况反馈
     */
    @GET("api/home/work/feedBack/queryNewSubmitFeedBack")
    fun getNewSubmitHomework(@Query("homeWorkId")homeWorkId: Long,
                             @Query("acctGuid") acctGuid: String): Call<ResultModel<SubmitHomeworkModel>>

    /**
     * 教师 获取历史提交反馈记录
     */
    @GET("api/home/work/feedBack/querySubmitFeedBackHistoryList")
    fun getSubmitHistoryList(
            @Query("homeWorkId") homeWorkId: Long,
            @Query("acctGuid") acctGuid: String,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int)
            : Call<ResultListModel<SubmitHomeworkModel>>



    /**
     * 学生提交家庭作业
     */
    @POST("api/home/work/feedBack/submit")
    fun submitHomework(@Body homeworkSubmitModel: HomeworkSubmitModel): Call<ResultModel<Any>>


    /**
     * 老师获取优秀作业列表
     */
    @GET("api/home/work/feedBack/queryExcellentHomeworkList")
    fun getGoodHomeworkList(
            @Query("homeWorkId") homeWorkId: Long,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int)
            : Call<ResultListModel<GoodHomeworkModel>>


    /**
     * 获取作业点评
     */
    @GET("api/comment/list")
    fun getComments(@Query("teacherGuid") teacherGuid: String): Call<ResultList<CommentModel>>


    /**
     * 删除作业点评
     */
    @POST("api/comment/delete/{id}")
    fun deleteComment(@Path("id") id: Long): Call<ResultModel<Any>>


    /**
     * 新增作业点评
     */
    @POST("api/comment/add")
    fun addComment(@Body params: ParamsComment): Call<ResultModel<CommentModel>>

    /**
     * 老师检查作业
     */
    @POST("api/home/work/correct/submit")
    fun submitCorrect(@Body params: ParamsCorrectHomework): Call<ResultModel<Any>>


    /**
     * 老师更新检查
     */
    @PUT("api/home/work/correct/update/{correctId}")
    fun updateCorrect(@Path("correctId") correctId: Long, @Body params: ParamsCorrectHomework): Call<ResultModel<Any>>


    /**
     * 老师检查作业驳回
     */
    @POST("api/home/work/correct/repulse")
    fun repulseCorrect(@Body params: ParamsCorrectHomework): Call<ResultModel<Any>>

    /**
     * 删除批改记录
     */
    @DELETE("api/home/work/correct/delete/{correctId}")
    fun deleteCorrect(@Path("correctId") correctId: Long): Call<ResultModel<Any>>

    /**
     * 获取批改列表
     */
    @GET("api/home/work/correct/list")
    fun getCorrectList(
            @Query("homeWorkId") homeworkId: Long,
            @Query("acctGuid") acctGuid: String,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<CorrectModel>>

    /**
     * 获取课程表
     */
    @GET("api/course/list")
    fun getScheduleList(
            @Query("schoolId") schoolId: Long,
            @Query("classId") classGuid: String): Call<ResultModel<ScheduleModel>>


    /**
     * 请假
     */
    @POST("api/exgence/saveList")
    fun postLeave(@Body params: ParamsLeave): Call<ResultModel<Any>>


    /**
     * 获取请假通知人员列表
     */
    @GET("api/exgence/leaveAndParentList")
    fun getLeavePersonList(@Query("classGuid") classGuid: String):
            Call<ResultModel<LeavePersonModel>>


    /**
     * 拉取班级所有科目
     */
    @GET("api/class/subject/list")
    fun getSubjectList(@Query ("schoolId") schoolId:Long): Call<ResultList<SubjectModel>>

    /**
     * 学生获取通知列表
     */
    @GET("api/notify/account/queryNotifyList")
    fun getStudentNotifyList(@Query("userGuid")userGuid:String,@Query("tab")tab:Int,
                             @Query("pageIndex")pageIndex:Int,@Query("pageSize")pageSize:Int): Call<ResultListModel<NotifyModel>>

    /**
     * 老师获取通知列表
     */
    @GET("api/notify/teacher/list")
    fun getTeacherNotifyList(@Query("teacherGuid")teacherGuid:String?, @Query("classGuid")classGuid:String,
                             @Query("pageIndex")pageIndex:Int,@Query("pageSize")pageSize:Int) : Call<ResultListModel<NotifyModel>>

    /**
     * 老师获取通知详情
     */
    @GET("api/notify/teacher/get/{notifyId}")
    fun getNotifyDetail(@Path("notifyId")notifyId:Long,@Query("acctGuid")acctGuid:String?): Call<ResultModel<NotifyDetailModel>>


    /**
     * 老师通知状态统计
     */
    @GET("api/notify/teacher/listState/{notifyId}")
    fun getNotifyStateList(@Path("notifyId")notifyId:Long): Call<ResultModel<NotifyTypeModel>>


    /**
     * 通知确认
     */
    @POST("api/notify/account/confirm")
    fun confirmNotify(@Body params: ParamsConfirmNotify): Call<ResultModel<Any>>


    /**
     * 通知删除
     */
    @DELETE("api/notify/teacher/delete/{notifyId}")
    fun deleteNotify(@Path("notifyId")notifyId: Long): Call<ResultModel<Any>>




    /**
     * 老师发布通知
     */
    @POST("api/notify/teacher/out/publish")
    fun publishNotify(@Body params: ParamsPublishNotify): Call<ResultModel<Any>>

    /**
     * 老师发布通知 im
     */
    @POST("api/notify/teacher/within/publish")
    fun publishNotifyWithIm(@Body params: ParamsPublishNotify): Call<ResultModel<Any>>


    /**
     * 老师更新通知
     */
    @PUT("api/notify/teacher/update/{notifyId}")
    fun updateNotify(@Path("notifyId")notifyId: Long,@Body params: ParamsPublishNotify): Call<ResultModel<Any>>



    /**
     * 获取请假记录
     */
    @GET("api/exgence/{studentid}")
    fun getLeaveTeacherList(@Path("studentid") studentId: String): Call<ResultModel<LeavePersonModel>>


    /**
     * 老师查看请假安排
     */
    @GET("api/exgence/listTeacher")
    fun getLeaveScheduleTeacherList(
            @Query("startTime") startTime: String,
            @Query("endTime") endTime: String,
            @Query("classGuid") classGuid: String,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultList<LeaveScheduleModel>>

    /**
     * 请假详情
     */
    @GET("api/exgence/findOne")
    fun getLeaveDetail(@Query("id") leaveId: Long): Call<ResultModel<LeaveModel>>


    /**
     * 老师批准请假
     */
    @PUT("api/exgence/reviewLeave")
    fun approveLeave(@Body params: ParamsApproveLeave): Call<ResultModel<Any>>


    /**
     * 班级请假待审批列表
     */
    @GET("api/exgence/listWaitApprove")
    fun getLeaveListWaitApprove(
            @Query("classGuid") classGuid: String,
            @Query("auditStatus") auditStatus: String,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<LeaveModel>>

    /**
     * 班级请假审批列表
     */
    @GET("api/exgence/listApprove")
    fun getLeaveListApprove(
            @Query("classGuid") classGuid: String,
            @Query("auditStatus") auditStatus: String,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<LeaveModel>>


    /**
     * 班级请假所有记录列表
     */
    @GET("api/exgence/pageAllExgence")
    fun getLeaveListAll(
            @Query("classGuid") classGuid: String,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<LeaveModel>>


    /**
     * 查询成绩学生端
     */
    @GET("api/achievement/student/list")
    fun getStudentScoreList(
            @Query("classGuid")classGuid:String,
            @Query("tab")tab:Int,
            @Query("pageIndex")pageIndex:Int,
            @Query("pageSize")pageSize:Int
    ) : Call<ResultListModel<ScoreModel>>


    /**
     * 查询成绩老师端
     */
    @GET("api/achievement/teacher/list")
    fun getTeacherScoreList(
            @Query("classGuid")classGuid:String,
            @Query("teacherGuid")teacherGuid:String,
            @Query("tab")tab:Int,
            @Query("pageIndex")pageIndex:Int,
            @Query("pageSize")pageSize:Int
    ) : Call<ResultListModel<ScoreModel>>

    /**
     * 通知家长成绩
     */
    @POST("api/achievement/notify/parents/{examId}")
    fun notifyParent(@Path("examId")id:Long) : Call<ResultModel<Any>>
    /**
     * 查询成绩老师端成绩排名状态信息
     */
    @GET("api/achievement/teacher/stateList/{examId}")
    fun getScoreStateList(@Path("examId")examId: Long) : Call<ResultModel<ScoreStateModel>>

    /**
     * 查询成绩老师端成绩排名详情
     */
    @GET("api/achievement/detail/{examId}")
    fun getScoreDetail(@Path("examId")examId:Long,@Query("studentGuid")studentGuid:String,
                       @Query("classGuid")classGuid:String) : Call<ResultModel<ScoreRankModel>>

    /**
     * 获取通讯录的所有人员列表
     */
    @GET("api/group/listGroupMember")
    fun getGroupMember(@Query("classGuid") classGuid: String,
                       @Query("schoolId") schoolId: Long)
            : Call<ResultModel<GroupMemberModel>>
}
