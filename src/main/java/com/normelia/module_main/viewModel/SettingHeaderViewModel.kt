/*
 * Passes an image path to uploadIcon, then writes the returned image id and the given name to the
 * IM user profile in a single update request. The outcome is reported through message, showDialog
 * and uploadType.
 */
package com.normelia.module_main.viewModel

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.normelia.module.common.R
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.utils.CommUtils

class SettingHeaderViewModel : BaseViewModel() {

    fun settingUserInfo(path: String, name: String) {
        uploadIcon(path) { imgId ->
            val nimUsers = LinkedHashMap<UserInfoFieldEnum, Any>()
            nimUsers[UserInfoFieldEnum.AVATAR] = imgId
            nimUsers[UserInfoFieldEnum.Name] = name
            NIMClient.getService(UserService::class.java)
                .updateUserInfo(nimUsers)
                .setCallback(object : RequestCallback<Void> {
                    // Only success clears uploadFuture and sets uploadType true.
                    override fun onSuccess(param: Void?) {
                        message.value = CommUtils.getString(R.string.update_success)
                        uploadFuture = null
                        showDialog.value = false
                        uploadType.value = true
                    }

                    override fun onFailed(code: Int) {
                        showDialog.value = false
                        // The update_failed string is formatted with the error code; onException
                        // hides the dialog without setting any message.
                        message.value = String.format(CommUtils.getString(R.string.update_failed), code)
                    }

                    override fun onException(exception: Throwable?) {
                        showDialog.value = false
                    }
                })
        }
    }
}
