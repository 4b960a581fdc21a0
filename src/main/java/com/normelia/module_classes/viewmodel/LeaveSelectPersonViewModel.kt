/*
 * Fetches the leave person list for a class from ClassNetwork inside launch and publishes the
 * result through leavePersonModel, which observers read after calling getLeavePersonList.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_classes.model.LeavePersonModel
import com.normelia.module_main.network.ClassNetwork

class LeaveSelectPersonViewModel : BaseViewModel() {

    var leavePersonModel: MutableLiveData<LeavePersonModel> = MutableLiveData()
    fun getLeavePersonList(classGuid: String) {
        launch {
            leavePersonModel.value = ClassNetwork.getLeavePersonList(classGuid)
        }
    }
}
