/*
 * Fetches personal info for the stored system user and publishes it through personalInfo. When no
 * user is stored, a default SysUser supplies the type and guid passed to CommNetwork.
 */
package com.normelia.module_main.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.PersonalInfoModel
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.network.CommNetwork

class UserProfileViewModel : BaseViewModel() {

    var personalInfo = MutableLiveData<PersonalInfoModel>()

    fun getUserInfo() {
        launch {
            val user =
                    CommRepository.getSysUser()
                            ?: SysUser()

            personalInfo.value = CommNetwork.getPersonalInfo(user.userType, user.userGuid)
        }
    }

}
