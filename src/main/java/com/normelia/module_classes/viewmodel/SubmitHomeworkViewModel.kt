/*
 * Sends a homework submission for the signed-in user and reports completion through submitSuccess.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.HomeworkSubmitModel
import com.normelia.module_main.network.ClassNetwork

/**
 * 提交作业视图模型
 */
class SubmitHomeworkViewModel : BaseViewModel() {
    var submitSuccess: MutableLiveData<Boolean> = MutableLiveData()
    fun submitHomework(homeworkSubmitModel: HomeworkSubmitModel) {
        launch {
            // The caller's model is modified in place: its account id becomes the current user's
            // guid, or an empty string when no user is signed in.
            homeworkSubmitModel.acctGuid = CommRepository.getSysUser()?.userGuid ?: ""
            ClassNetwork.submitHomework(homeworkSubmitModel)
            // Reached only after submitHomework returns normally, so observers never see true for
            // a call that threw.
            submitSuccess.value = true
        }
    }
}
