/*
 * Fetches one student's homework submission together with its correction, and deletes corrections.
 * Each request runs in the base class's launch block, and its result is posted to LiveData.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_classes.model.PersonalHomeworkModel
import com.normelia.module_main.network.ClassNetwork

class PersonalHomeworkDetailViewModel: BaseViewModel() {

    var personalHomeworkModel = MutableLiveData<PersonalHomeworkModel?>()
    var feedBackId = MutableLiveData<Long?>()
    var deleteCount = MutableLiveData<Int?>()
    //获取作业详情信息（如果有批改传批改信息）
    fun getPersonalHomeworkDetail(homeworkId: Long, guid: String) {
        launch {
            val model = ClassNetwork.getNewSubmitAndCorrect(homeworkId, guid)
            personalHomeworkModel.value = model
            // This is null whenever the fetched model is null.
            feedBackId.value = model?.feedBackId
        }
    }

    //删除批改
    fun deleteCorrect(correctId: Long) {
        launch {
            ClassNetwork.deleteCorrect(correctId)
            // After the delete returns, this posts the current count again, or 1 if no count has
            // been set yet.
            deleteCount.value = deleteCount.value ?: 1
        }
    }

}
