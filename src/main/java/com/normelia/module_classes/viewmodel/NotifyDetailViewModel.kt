/*
 * Holds the notification detail screen's state as LiveData and fills it from ClassNetwork inside
 * BaseViewModel's launch. Students fetch the detail with their stored user guid, while teachers
 * first load the recipient state list and then fetch the detail with a null guid. Confirming
 * writes the guid into the params before posting.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.NotifyDetailModel
import com.normelia.module_classes.model.NotifyTypeModel
import com.normelia.module_classes.params.ParamsConfirmNotify
import com.normelia.module_main.network.ClassNetwork

class NotifyDetailViewModel : BaseViewModel() {

    var notifyDetail = MutableLiveData<NotifyDetailModel>()

    var notifyStateList = MutableLiveData<NotifyTypeModel>()

    var isExpanded = MutableLiveData(false)

    fun toggleDetail() {
        // A null value counts as collapsed, so the first toggle always yields true.
        isExpanded.value = !(isExpanded.value ?: false)
    }

    var confirmType = MutableLiveData<Boolean>()

    fun getNotifyDetail(notifyId: Long, isTeacher: Boolean) {
        launch {
            val user: SysUser?
            val userGuid: String?
            if (!isTeacher) {
                user = CommRepository.getSysUser()
                // A missing user or guid sends an empty string rather than null.
                userGuid = user?.userGuid ?: ""
            } else {
                // Teachers load the per-recipient state list and query the detail without a user guid
                userGuid = null
                notifyStateList.value = ClassNetwork.getNotifyStateList(notifyId)
            }
            notifyDetail.value = ClassNetwork.getNotifyDetail(notifyId, userGuid)
        }
    }

    fun confirm(params: ParamsConfirmNotify) {
        launch {
            val user = CommRepository.getSysUser()
            val userGuid = user?.userGuid ?: ""
            params.acctGuid = userGuid
            ClassNetwork.confirmNotify(params)
            // This is set only after confirmNotify returns, and nothing here resets it to false.
            confirmType.value = true
        }
    }
}
