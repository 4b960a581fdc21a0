/*
 * Loads one page of a student's homework submission history, with corrections, from ClassNetwork
 * and publishes it through submitHistory.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.PersonalHomeworkModel
import com.normelia.module_main.network.ClassNetwork

class StudentSubmitRecordViewModel : BaseViewModel() {

    var submitHistory = MutableLiveData<ListModel<PersonalHomeworkModel>>()

    fun getSubmitHistoryList(id: Long, guid: String, pageIndex: Int) {
        launch {
            //未传入学生时使用当前登录用户
            val newStudentGuid = if (guid.isNotBlank()) guid else {
                val sysUser = CommRepository.getSysUser()
                sysUser?.userGuid
            } ?: ""

            // Page size is fixed at 20, and each call replaces the LiveData value with just that
            // page.
            submitHistory.value =
                ClassNetwork.getSubmitHistoryListAndCorrect(id, newStudentGuid, pageIndex, 20)
        }
    }
}
