/*
 * Fetches one user's personal info over the network inside the base view model's launch block and
 * publishes it through LiveData for observers.
 */
package com.normelia.module_im.main.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.PersonalInfoModel
import com.normelia.module_main.network.CommNetwork

/**
 * Desc 个人信息
 */
class PersonalInfoViewModel : BaseViewModel() {

    /**
     * Each completed request overwrites the previous value, so observers see only the latest
     * result.
     */
    var personalInfo = MutableLiveData<PersonalInfoModel>()

    fun getPersonalInfo(userType: String, userGuid: String) {
        launch {
            personalInfo.value = CommNetwork.getPersonalInfo(userType, userGuid)
        }
    }

}
