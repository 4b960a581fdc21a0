/*
 * Base ViewModel that runs coroutine work in viewModelScope with shared error handling, and
 * publishes every result through LiveData that the UI observes. launch tracks in-flight jobs in
 * loadingNum and raises isLoading only for slow work; launchHide shares its error handling but
 * never touches the loading state. A "401" failure sets shouldLogin, and any other
 * non-cancellation failure goes to message. The upload methods publish each result both as a value
 * and as a map keyed by file path. The icon updates first upload through uploadIcon, then push the
 * returned path to the NIM services, whose callbacks close showDialog.
 */
package com.normelia.module.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.normelia.module.common.R
import com.normelia.module.common.enums.UserTypeEnum
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.model.UploadModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module.common.utils.CommUtils
import com.normelia.module.common.utils.getUserType
import com.normelia.module_main.network.CommNetwork
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /**
     * Count of launch jobs that have started but not yet finished, shared by all concurrent calls
     * on this instance.
     */
    var loadingNum = 0
    /**
     * cancelUpload aborts this when it is set, and the icon success callbacks reset it to null.
     */
    var uploadFuture: AbortableFuture<String>? = null
    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String?>()
    var shouldLogin = MutableLiveData<Boolean>()
    var sysUser = MutableLiveData<SysUser?>()
    var uploadModelMap = MutableLiveData<Map<String, UploadModel>>()
    var uploadModel = MutableLiveData<List<UploadModel>>()
    var voiceUploadModelMap = MutableLiveData<Map<String, UploadModel>>()
    var voiceUploadModel = MutableLiveData<UploadModel>()
    var videoUploadModelMap = MutableLiveData<Map<String, UploadModel>>()
    var videoUploadModel = MutableLiveData<UploadModel>()
    private val ICON_TIME_OUT = 5 * 60 * 1000
    var showDialog = MutableLiveData<Boolean>()
    var uploadType = MutableLiveData<Boolean>()
    /**
     * Evaluated once, on first access, for each ViewModel instance.
     */
    val isTeacher by lazy { getUserType() == UserTypeEnum.TEACHER }
    val isStudent by lazy { getUserType() == UserTypeEnum.STUDENT }
    val isParent by lazy { getUserType() == UserTypeEnum.PARENT }
    var verifySuccess = MutableLiveData<Boolean>()

    var listDeptId = MutableLiveData<Long>()
    var contactsDeptUserList = MutableLiveData<List<ContactsDeptUser>?>()

    fun loadSysUser() {
        launch {
            sysUser.value = CommRepository.getSysUser()
        }
    }

    /**
     * Runs block with a delayed loading indicator. For example, a block that takes 200 ms
     * finishes, drops loadingNum to 0 and sets isLoading to false before the 350 ms check, so no
     * indicator appears. A block that takes 1 s shows the indicator at 350 ms and clears it at 1
     * s.
     */
    fun launch(error: (suspend (Throwable) -> Unit)? = null, block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            try {
                loadingNum += 1
                launch {
                    delay(350)
                    // Re-reading loadingNum after the delay is what suppresses the flicker for
                    // short jobs.
                    if (loadingNum > 0)
                        isLoading.value = true
                }
                block()
            } catch (e: Throwable) {
                // The "401" check comes before the cancellation check, so any exception with that
                // exact message triggers login.
                if (e.message == "401") {
                    shouldLogin.value = true
                } else if (e !is CancellationException) {   // a cancelled job is no error to show
                    // The caller's error handler runs before message is assigned, so any message
                    // it sets is then overwritten by the exception text or the fallback.
                    error?.invoke(e)
                    if (e is SocketTimeoutException)
                        message.value = "连接超时"
                    else
                        message.value = e.message ?: "请求失败"
                }
            }

            // Every Throwable is caught above, so this decrement also runs after failures and
            // cancellations, keeping loadingNum balanced.
            loadingNum -= 1
            isLoading.value = false
        }
    }

    /**
     * Same error handling as launch, but it neither counts in loadingNum nor changes isLoading,
     * which suits background work.
     */
    fun launchHide(error: (suspend (Throwable) -> Unit)? = null, block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Throwable) {
                if (e.message == "401") {
                    shouldLogin.value = true
                } else if (e !is CancellationException) {   // a cancelled job is no error to show
                    error?.invoke(e)
                    if (e is SocketTimeoutException)
                        message.value = "连接超时"
                    else
                        message.value = e.message ?: "请求失败"
                }
            }
        }
    }

    fun upload(filePath: List<String>) {
        launch {
            val list = CommRepository.uploadPics(filePath)
            val map = mutableMapOf<String, UploadModel>()
            // Pairs results with input paths by index. With 3 paths and 2 results, only the first
            // two paths enter the map. Extra results still appear in the list, and a null list
            // leaves the map empty.
            list?.forEachIndexed { index, uploadModel ->
                if (index < filePath.size)
                    map[filePath[index]] = uploadModel
            }
            uploadModel.value = list
            uploadModelMap.value = map
        }
    }

    fun uploadAudio(filePath: String) {
        launch {
            // A null result is replaced by an empty UploadModel, so observers always receive a
            // value.
            val model = CommRepository.uploadAudio(filePath) ?: UploadModel()
            val map = mutableMapOf<String, UploadModel>().also {
                it[filePath] = model
            }
            voiceUploadModel.value = model
            voiceUploadModelMap.value = map
        }

    }

    fun uploadVideo(filePath: String) {
        launch {
            val model = CommRepository.uploadVideo(filePath) ?: UploadModel()
            val map = mutableMapOf<String, UploadModel>().also {
                it[filePath] = model
            }
            videoUploadModel.value = model
            videoUploadModelMap.value = map
        }

    }

    /**
     * 更新群聊头像
     */
    fun updateTeamIcon(teamId: String, path: String) {
        uploadIcon(path) {
            // Runs inside uploadIcon's coroutine with the uploaded path, which becomes the team's
            // ICON field.
            NIMClient.getService(TeamService::class.java).updateTeam(teamId, TeamFieldEnum.ICON, it).setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    message.value = CommUtils.getString(R.string.update_success)
                    uploadFuture = null
                    showDialog.value = false
                }

                override fun onFailed(code: Int) {
                    showDialog.value = false
                    // update_failed is used as a format string that takes the NIM error code.
                    message.value = String.format(CommUtils.getString(R.string.update_failed), code)
                }

                // Closes the dialog without setting any message.
                override fun onException(exception: Throwable?) {
                    showDialog.value = false
                }
            })
        }
    }

    /**
     * 更新用户头像到nim
     */
    fun updateUserIcon(path: String) {
        uploadIcon(path) {
            val map = mutableMapOf<UserInfoFieldEnum, Any?>()
            // Only the AVATAR field is sent, so other user info fields are not part of this
            // update.
            map[UserInfoFieldEnum.AVATAR] = it
            NIMClient.getService(UserService::class.java).updateUserInfo(map)
                    .setCallback(object : RequestCallback<Void> {
                        override fun onSuccess(param: Void?) {
                            message.value = CommUtils.getString(R.string.update_success)
                            uploadFuture = null
                            showDialog.value = false
                            uploadType.value = true
                        }

                        override fun onFailed(code: Int) {
                            showDialog.value = false
                            message.value = String.format(CommUtils.getString(R.string.update_failed), code)
                        }

                        override fun onException(exception: Throwable?) {
                            showDialog.value = false
                        }
                    })
        }
    }

    /**
     * Opens the dialog, uploads one picture and passes the path of the first result to callback.
     * The dialog is closed here only on failure; on success, callback is expected to close it.
     */
    fun uploadIcon(path: String, callback: (String) -> Unit) {
        launch ({
            message.value = "设置失败"
            showDialog.value = false
        }){
            showDialog.value = true
            val list = CommRepository.uploadPic(path)
            // Proves the list is non-null and non-empty, which makes the !! and the [0] below
            // valid.
            if (list.isNullOrEmpty().not())
                callback(list!![0].path)
            else{
                message.value = "设置失败"
                showDialog.value = false
            }
        }
    }

    /**
     * 取消上传
     */
    fun cancelUpload(resId: Int) {
        // Does nothing when no upload is pending, so a repeated call shows no message.
        if (uploadFuture != null) {
            uploadFuture?.abort()
            message.value = CommUtils.getString(resId)
            showDialog.value = false
            uploadFuture = null
        }
    }

    fun verifyPassword(password: String) {
        launch {
            // Loads the stored user again rather than reading sysUser. A null user passes a null
            // password to checkPassword.
            val user = CommRepository.getSysUser()
            verifySuccess.value = CommRepository.checkPassword(password, user?.password)
        }
    }

    /**
     * 获取通讯录
     */
    fun getAddressList(deptId: Long) {
        launch {
            // Set before the request, so observers know the requested department even if the
            // request fails.
            listDeptId.value = deptId
            val list = CommNetwork.getAddressList(deptId)
            contactsDeptUserList.value = list
        }
    }

    /**
     * 获取消息记录并保存到本地
     */
    fun getMessageRecord() {
        // Uses launchHide so this background sync shows no loading indicator. A null list skips
        // the local insert.
        launchHide {
            val list = CommNetwork.getMessageRecordList()
            if (list != null) CommRepository.insertMessageRecords(list)
        }
    }

}
