/*
 * Rejects a leave request by writing the current user's guid into the caller's params as approver,
 * then sending the params through approveLeave.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.params.ParamsApproveLeave
import com.normelia.module_main.network.ClassNetwork

class LeaveRejectViewModel : BaseViewModel() {
    var rejectSuccess = MutableLiveData<Boolean>()

    fun rejectLeave(params: ParamsApproveLeave) {
        launch {
            val user = CommRepository.getSysUser()
            val userGuid = user?.userGuid ?: ""
            params.approverId = userGuid
            ClassNetwork.approveLeave(params)
            // Reached only if approveLeave returns without throwing; false is never posted.
            rejectSuccess.value = true
        }
    }
}
