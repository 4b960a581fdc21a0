/*
 * Loads one leave request and sends approval or rejection through ClassNetwork, each inside
 * launch, publishing results to LiveData fields that a screen observes.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.LeaveModel
import com.normelia.module_classes.params.ParamsApproveLeave
import com.normelia.module_main.network.ClassNetwork

class LeaveDetailViewModel : BaseViewModel() {

    var leaveModel = MutableLiveData<LeaveModel>()
    var approveSuccess = MutableLiveData<Boolean>()
    var rejectSuccess = MutableLiveData<Boolean>()

    fun getLeaveDetail(leaveId: Long) {
        launch {
            leaveModel.value = ClassNetwork.getLeaveDetail(leaveId)
        }
    }

    fun approveLeave(params: ParamsApproveLeave) {
        launch {
            // The approver is written onto params before sending, taken from the stored system
            // user, or an empty string if there is none.
            params.approverId = CommRepository.getSysUser()?.userGuid ?: ""
            ClassNetwork.approveLeave(params)
            // This is set only after approveLeave returns, so observers get nothing if the call
            // throws.
            approveSuccess.value = true
        }
    }

    fun rejectLeave(params: ParamsApproveLeave) {
        launch {
            params.approverId = CommRepository.getSysUser()?.userGuid ?: ""
            ClassNetwork.approveLeave(params)
            rejectSuccess.value = true
        }
    }
}
