/*
 * Loads paged notification lists for the teacher and student screens and deletes a notification,
 * doing each request inside the base class's launch block and publishing the result to LiveData
 * that the screens observe. Teacher results go to one of two fields depending on whether the whole
 * class list is requested, and student results go to one of two fields depending on the tab. Every
 * list request asks for pages of 20.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.NotifyModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.network.ClassNetwork

class OnlineNotifyViewModel : BaseViewModel() {

    var notifyListModel = MutableLiveData<ListModel<NotifyModel>?>()
    var allNotifyListModel = MutableLiveData<ListModel<NotifyModel>?>()
    var studentListModel = MutableLiveData<ListModel<NotifyModel>?>()
    var allStudentListModel = MutableLiveData<ListModel<NotifyModel>?>()
    var deleteType = MutableLiveData<Boolean>()

    fun getTeacherList(classGuid: String, pageIndex: Int, isAll: Boolean) {
        launch {
            //全部列表不传用户guid
            var guid = if (isAll) null else CommRepository.getSysUser()?.userGuid ?: ""
            if (!isAll) notifyListModel.value = ClassNetwork.getTeacherNotifyList(guid, classGuid, pageIndex, 20)
            else allNotifyListModel.value = ClassNetwork.getTeacherNotifyList(guid, classGuid, pageIndex, 20)
        }
    }

    fun getStudentList(tab: Int, pageIndex: Int) {
        launch {
            var userGuid = CommRepository.getSysUser()?.userGuid ?: ""
            val model = ClassNetwork.getStudentNotifyList(userGuid, tab, pageIndex, 20)
            // Tab 0 fills allStudentListModel, and any other tab, such as 1, fills
            // studentListModel.
            if (tab == 0) allStudentListModel.value = model else studentListModel.value = model
        }
    }

    fun deleteNotify(id: Long) {
        launch {
            ClassNetwork.deleteNotify(id)
            // This is set only after deleteNotify returns, and it is always true.
            deleteType.value = true
        }
    }

}
