/*
 * Loads the current user's settings and sends profile changes for that user. Each call reads the
 * stored system user from CommRepository to supply its type and guid, using empty strings when
 * none is stored. Results reach observers through two LiveData fields: the fetched settings and a
 * running count in updateError.
 */
package com.normelia.module_main.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.model.UserSettingModel
import com.normelia.module_main.network.MainNetwork
import com.normelia.module_main.params.ParamsUpdateUserInfo

class SettingViewModel : BaseViewModel() {

    var userSettingModel = MutableLiveData<UserSettingModel>()
    var updateError = MutableLiveData<Int>()

    fun getUserSettingInfo() {
        launch {
            val user = CommRepository.getSysUser()
            userSettingModel.value = MainNetwork.getUserSettingInfo(user?.userType
                    ?: "", user?.userGuid ?: "")
        }
    }

    fun updateUserInfo(params: ParamsUpdateUserInfo) {
        launch({
            // Counts up from 1 on first use, so each run gives observers a new value they can tell
            // apart.
            updateError.value = if (updateError.value == null) 1 else updateError.value!! + 1
        }) {
            val user = CommRepository.getSysUser()
            params.userGuid = user?.userGuid ?: ""
            params.userType = user?.userType ?: ""

            MainNetwork.updateUserInfo(params)
            CommRepository.updateSysUserSearch(params.isSearch)
        }
    }
}
