/*
 * Changes the signed-in user's password on the server, then records the new password through
 * CommRepository and signals success through LiveData.
 */
package com.normelia.module_main.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.network.MainNetwork
import com.normelia.module_main.params.ParamsChangePassword

class ChangePasswordViewModel : BaseViewModel() {

    var updateSuccess = MutableLiveData<Boolean>()

    fun updatePassword(params: ParamsChangePassword) {
        launch {
            val userInfo = CommRepository.getSysUser()
            // If there is no user, the guid is sent empty and the request is not skipped.
            params.guid = userInfo?.userGuid ?: ""
            MainNetwork.updatePassword(params)
            // This runs only after the network call returns normally, so a thrown failure leaves
            // the recorded password as it was.
            CommRepository.updateSysUserPassword(params.newPassword)
            updateSuccess.value = true
        }
    }
}
