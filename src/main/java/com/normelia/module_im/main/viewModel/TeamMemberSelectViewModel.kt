/*
 * Loads the current user's class list and exposes it as LiveData; the stored system user supplies
 * type and GUID for the network call made inside launch.
 */
package com.normelia.module_im.main.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.ClassModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.network.CommNetwork

class TeamMemberSelectViewModel : BaseViewModel() {

    /** 班级信息 */
    var classModelList = MutableLiveData<List<ClassModel>>()

    fun getClassList() {

        launch {
            val user = CommRepository.getSysUser()
            // A missing user or field falls back to an empty string, so the request is still sent.
            val userType = user?.userType?: ""
            val userGuid = user?.userGuid?: ""
            // A null response sets classModelList to null rather than leaving the old list.
            classModelList.value = CommNetwork.getClassList(userType, userGuid)?.list
        }

    }
}
