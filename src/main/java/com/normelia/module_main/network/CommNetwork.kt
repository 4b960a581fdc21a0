/*
 * Exposes the shared cross-module network calls as one singleton that forwards each request to a
 * CommApiService instance made by ServiceCreator. Most functions are suspend functions that call
 * the matching service method and await its result. The lookup and search calls also switch to
 * Dispatchers.IO first. refreshToken and downloadFile are not suspend functions and return without
 * awaiting.
 */
package com.normelia.module_main.network

import com.normelia.module.common.network.asyncResult
import com.normelia.module.common.network.await
import com.normelia.module.common.network.ServiceCreator
import com.normelia.module.common.network.api.CommApiService
import com.normelia.module.common.param.ParamRefreshToken
import com.normelia.module.common.param.ParamToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody

/**
 * 模块间公共接口管理类
 */
object CommNetwork {

    /**
     * Created once, on first access to this object, and shared by every function below, so all
     * requests go through the same service instance.
     */
    private val commApiService = ServiceCreator.create(CommApiService::class.java)

    /**
     * Login and the upload calls await on the caller's own dispatcher, because there is no
     * withContext switch here, unlike the calls from getAddressList onward.
     */
    suspend fun login(paramToken: ParamToken) =
        commApiService.login(paramToken).await()

    /**
     * Not a suspend function: it returns whatever asyncResult() produces instead of awaiting, so
     * it can be called outside a coroutine.
     */
    fun refreshToken(refreshToken: ParamRefreshToken) =
        commApiService.refreshToken(refreshToken).asyncResult()

    suspend fun upload(file: MutableList<MultipartBody.Part>) =
        commApiService.upload(file).await()

    suspend fun uploadPic(file: MultipartBody.Part) =
        commApiService.uploadPic(file).await()

    suspend fun uploadAudio(file: MultipartBody.Part) =
        commApiService.uploadAudio(file).await()

    suspend fun uploadVideo(file: MultipartBody.Part) =
        commApiService.uploadVideo(file).await()

    /**
     * Hands back the service method's return value as it is, with no await and no dispatcher
     * switch, leaving its handling to the caller.
     */
    fun downloadFile(fileUrl: String) =
        commApiService.downloadFile(fileUrl)

    /**
     * withContext(Dispatchers.IO) runs the await on the IO pool and resumes the caller with its
     * result.
     */
    suspend fun getAddressList(deptId: Long) = withContext(Dispatchers.IO) {
        commApiService.getAddressList(deptId).await()
    }

    suspend fun searchAddressBook(keyWork: String) = withContext(Dispatchers.IO) {
        commApiService.searchAddressBook(keyWork).await()
    }

    /**
     * The paging values are forwarded unchanged, with no checks. For example, pageIndex 0 and
     * pageSize 20 reach the service as 0 and 20.
     */
    suspend fun searchHomework(
        userGuid: String,
        userType: String,
        keyWork: String,
        pageIndex: Int,
        pageSize: Int,
    ) = withContext(Dispatchers.IO) {
        commApiService.searchHomework(userGuid, userType, keyWork, pageIndex, pageSize).await()
    }

    suspend fun searchNotify(
        userGuid: String,
        userType: String,
        keyWork: String,
        pageIndex: Int,
        pageSize: Int,
    ) = withContext(Dispatchers.IO) {
        commApiService.searchNotify(userGuid, userType, keyWork, pageIndex, pageSize).await()
    }

    suspend fun searchAchievement(
        userGuid: String,
        userType: String,
        keyWork: String,
        pageIndex: Int,
        pageSize: Int,
    ) = withContext(Dispatchers.IO) {
        commApiService.searchAchievement(userGuid, userType, keyWork, pageIndex, pageSize)
            .await()
    }

    suspend fun searchLeave(
        userGuid: String,
        userType: String,
        keyWork: String,
        pageIndex: Int,
        pageSize: Int,
    ) = withContext(Dispatchers.IO) {
        commApiService.searchLeave(userGuid, userType, keyWork, pageIndex, pageSize)
            .await()
    }

    suspend fun getStudentList(classGuid: String) = withContext(Dispatchers.IO) {
        commApiService.getStudentList(classGuid).await()
    }

    suspend fun getTeacherList(classGuid: String) = withContext(Dispatchers.IO) {
        commApiService.getTeacherList(classGuid).await()
    }

    suspend fun getParentList(classGuid: String) = withContext(Dispatchers.IO) {
        commApiService.getParentList(classGuid).await()
    }

    suspend fun getClassList(type: String, guid: String) = withContext(Dispatchers.IO) {
        commApiService.getClassList(type, guid).await()
    }

    suspend fun getAllUserList(keyWork: String, pageIndex: Int, pageSize: Int) =
        withContext(Dispatchers.IO) {
            commApiService.getAllUserList(keyWork, pageIndex, pageSize).await()
        }

    suspend fun getPersonalInfo(userType: String, userGuid: String) =
        withContext(Dispatchers.IO) {
            commApiService.getPersonalInfo(userType, userGuid).await()
        }

    /**
     * Takes no parameters, so any filtering of the record list is left to the service.
     */
    suspend fun getMessageRecordList() =
        withContext(Dispatchers.IO) {
            commApiService.getMessageRecordList().await()
        }
}
