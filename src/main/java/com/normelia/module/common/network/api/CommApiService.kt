/*
 * Declares the common module's Retrofit endpoints as one interface. Each method only describes an
 * HTTP request and returns an unexecuted Call, which the caller must execute or enqueue. Login,
 * login reset and token refresh exchange credentials for a SysUser or Token. Other calls get their
 * Authorization header from TokenInterceptor when it is installed, and that interceptor skips any
 * URL containing token/refresh or api/account/login, so renaming those paths changes which
 * requests carry the token. Uploads send multipart parts, lookups and searches pass query
 * parameters, and downloadFile takes a full URL. Responses come back wrapped in ResultModel,
 * ResultList or ResultListModel and are parsed by whatever converter the Retrofit instance is
 * built with.
 */
package com.normelia.module.common.network.api

import com.normelia.module.common.model.AddressBookModel
import com.normelia.module.common.model.ClassModel
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.model.GlobalSearchModel
import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.model.PersonalInfoModel
import com.normelia.module.common.model.ResultList
import com.normelia.module.common.model.ResultListModel
import com.normelia.module.common.model.ResultModel
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.model.Token
import com.normelia.module.common.model.UploadModel
import com.normelia.module.common.model.UserListModel
import com.normelia.module.common.model.UserModel
import com.normelia.module.common.param.ParamRefreshToken
import com.normelia.module.common.param.ParamToken

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface CommApiService {
     /**
     * 登录
     */
    @POST("/api/account/login")
    @Headers("api-ver.:1.1")
    fun login(@Body paramToken: ParamToken): Call<ResultModel<SysUser>>
    /**
     * 登录
     */
    @POST("/api/account/login/reset")
    @Headers("api-ver.:99")
    fun loginReset(@Body paramToken: ParamToken): Call<ResultModel<SysUser>>

    /**
     * 刷新Token
     */
    @PUT("/api/account/token/refresh")
    fun refreshToken(@Body refreshToken: ParamRefreshToken): Call<ResultModel<Token>>

    /**
     * 上传多张图片
     */
    @Multipart
    @POST("api/attach/file/upload/image")
    fun upload(@Part file: MutableList<MultipartBody.Part>): Call<ResultList<UploadModel>>

    /**
     * 上传图片
     */
    @Multipart
    @POST("api/attach/file/upload/image")
    fun uploadPic(@Part file: MultipartBody.Part): Call<ResultList<UploadModel>>

    /**
     * 上传视频
     */
    @Multipart
    @POST("api/attach/file/upload/video")
    fun uploadVideo(@Part file: MultipartBody.Part): Call<ResultModel<UploadModel>>

    /**
     * 上传语音
     */
    @Multipart
    @POST("api/attach/file/upload/audio")
    fun uploadAudio(@Part file: MultipartBody.Part): Call<ResultModel<UploadModel>>

    /**
     * 获取个人信息
     */
    @GET("api/account/info")
    fun getPersonalInfo(@Query("userType") userType: String, @Query("userGuid") userGuid: String): Call<ResultModel<PersonalInfoModel>>

    /**
     * 下载文件
     */
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    /**
     *获取类通讯录Items列表
     */
    @GET("api/addressBook/list")
    fun getAddressList(@Query("deptId") deptId: Long): Call<ResultList<ContactsDeptUser>>

    /**
     *获取所有人员列表
     */
    @GET("api/addressBook/listUserInfo")
    fun getAllUserList(@Query("keyWord") keyword: String, @Query("pageIndex") pageIndex: Int, @Query("pageSize") pageSize: Int): Call<ResultListModel<UserModel>>

    /**
     * 获取消息列表
     */
    @GET("api/messageRecord/list")
    fun getMessageRecordList(): Call<ResultList<MessageRecord>>

    /**
     * 获取班级列表
     */
    @GET("api/class/list")
    fun getClassList(@Query("type") type: String, @Query("guid") guid: String): Call<ResultListModel<ClassModel>>

    /**
     * 全部学生教工通讯录
     */
    @GET("api/addressBook/userList")
    fun getUserList(): Call<ResultModel<UserListModel>>

    /**
     * 获取班级老师列表
     */
    @GET("api/addressBook/teacherList")
    fun getTeacherList(@Query("classGuid") classGuid: String): Call<ResultList<AddressBookModel>>

    /**
     * 获取学生列表
     */
    @GET("api/addressBook/studentList")
    fun getStudentList(@Query("classGuid") classGuid: String): Call<ResultList<AddressBookModel>>

    /**
     * 获取家长列表
     */
    @GET("api/addressBook/parentList")
    fun getParentList(@Query("classGuid") classGuid: String): Call<ResultList<AddressBookModel>>

    /**
     * 通讯录搜索
     */
    @GET("api/addressBook/search")
    fun searchAddressBook(@Query("keyWord") keyWord: String): Call<ResultList<ContactsDeptUser>>

    /**
     * 全局搜索通知公告
     */
    @GET("api/search/list/notify")
    fun searchNotify(
            @Query("userGuid") userGuid: String,
            @Query("userType") userType: String,
            @Query("keyword") keyword: String,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<GlobalSearchModel>>

    /**
     * 全局搜索成绩通知
     */
    @GET("api/search/list/achievement")
    fun searchAchievement(
            @Query("userGuid") userGuid: String,
            @Query("userType") userType: String,
            @Query("keyword") keyword: String,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<GlobalSearchModel>>

    /**
     * 全局搜索作业通知
     */
    @GET("api/search/list/homework")
    fun searchHomework(
            @Query("userGuid") userGuid: String,
            @Query("userType") userType: String,
            @Query("keyword") keyword: String,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<GlobalSearchModel>>

    /**
     * 全局搜索假请通知
     */
    @GET("api/exgence/pageAllExgenceByKeyword")
    fun searchLeave(
            @Query("userGuid") userGuid: String,
            @Query("userType") userType: String,
            @Query("keyword") keyword: String,
            @Query("pageNum") pageIndex: Int,
            @Query("pageSize") pageSize: Int
    ): Call<ResultListModel<GlobalSearchModel>>
}
