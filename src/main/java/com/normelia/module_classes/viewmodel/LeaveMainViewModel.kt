/*
 * Loads pages of leave records for one class into five LiveData holders: one for all records and
 * four for records filtered by a status string. Each loader runs its ClassNetwork call inside the
 * base class's launch block and assigns the returned ListModel to its own holder, so loading one
 * list does not notify observers of another. The page size is fixed at 20, and pageIndex is passed
 * through unchanged.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.ListModel
import com.normelia.module_classes.model.LeaveModel
import com.normelia.module_main.network.ClassNetwork

class LeaveMainViewModel :BaseViewModel(){

    var leaveListModel = MutableLiveData<ListModel<LeaveModel>>()
    var leaveListModelWaitApprove = MutableLiveData<ListModel<LeaveModel>>()
    var leaveListModelApprove = MutableLiveData<ListModel<LeaveModel>>()
    var leaveListModelWaitSignature = MutableLiveData<ListModel<LeaveModel>>()
    var leaveListModelReject = MutableLiveData<ListModel<LeaveModel>>()

    fun getLeaveList(classGuid: String,pageIndex:Int){
        launch {
            leaveListModel.value = ClassNetwork.getLeaveListAll(classGuid,pageIndex, 20)
        }
    }
    fun getLeaveListWaitApprove(classGuid: String,pageIndex:Int){
        launch {
            leaveListModelWaitApprove.value = ClassNetwork.getLeaveListWaitApprove(classGuid,"待审批",pageIndex,20)
        }
    }
    /**
     * Reuses getLeaveListWaitApprove from the method above; only the status string differs.
     */
    fun getLeaveListWaitSignature(classGuid: String,pageIndex:Int){
        launch {
            leaveListModelWaitSignature.value = ClassNetwork.getLeaveListWaitApprove(classGuid,"待签字",pageIndex,20)
        }
    }

    fun getLeaveListApprove(classGuid: String,pageIndex:Int){
        launch {
            leaveListModelApprove.value = ClassNetwork.getLeaveListApprove(classGuid,"审批通过",pageIndex,20)
        }
    }

    /**
     * Reuses getLeaveListApprove from the method above with a different status string.
     */
    fun getLeaveListReject(classGuid: String,pageIndex:Int){
        launch {
            leaveListModelReject.value = ClassNetwork.getLeaveListApprove(classGuid,"审批不通过",pageIndex,20)
        }
    }

}
