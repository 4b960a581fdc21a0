/*
 * Fetches a class's leave person list and a teacher schedule for a time range, and submits leave
 * requests; each call runs inside launch and reports only through its own LiveData field.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.LeavePersonModel
import com.normelia.module_classes.model.LeaveScheduleModel
import com.normelia.module_classes.params.ParamsLeave
import com.normelia.module_main.network.ClassNetwork

class NewLeaveViewModel : BaseViewModel() {

    var leavePersonModel: MutableLiveData<LeavePersonModel> = MutableLiveData()
    fun getLeavePersonList(classGuid: String) {
        launch {
            leavePersonModel.value = ClassNetwork.getLeavePersonList(classGuid)
        }
    }

    var leaveScheduleList: MutableLiveData<List<LeaveScheduleModel>> = MutableLiveData()
    fun getLeaveScheduleTeacherList(startTime: String, endTime: String, classGuid: String) {
        launch {
            // Only the time range and class vary per call; the last two arguments are always 1 and
            // 0.
            leaveScheduleList.value = ClassNetwork.getLeaveScheduleTeacherList(startTime, endTime, classGuid, 1, 0)
        }
    }


    var leaveSuccess: MutableLiveData<Boolean> = MutableLiveData()
    fun postLeave(params: ParamsLeave, isStudent: Boolean) {
        launch {

            // For students, leaveGuid is replaced by the stored user's userGuid, or an empty
            // string when no user is stored.
            if (isStudent) {
                val sysUser = CommRepository.getSysUser()
                params.apply {
                    leaveGuid = sysUser?.userGuid ?: ""
                }
            }

            ClassNetwork.postLeave(params)
            // Reached only after postLeave returns, so a throwing request never sets true; false
            // is never posted here.
            leaveSuccess.value = true
        }
    }
}
