/*
 * Loads the subjects for the signed-in user's school inside a coroutine and publishes the result
 * through subjectList for observers.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.SubjectModel
import com.normelia.module_main.network.ClassNetwork

/**
 * 科目视图模型
 */
class SubjectListViewModel : BaseViewModel() {
    var subjectList: MutableLiveData<List<SubjectModel>> = MutableLiveData()

    fun loadSubjectList() {
        launch {
            val user = CommRepository.getSysUser()
            // With no signed-in user or a null school id, the request is made for school 0L.
            val schoolId = user?.schoolId ?: 0L
            subjectList.value = ClassNetwork.getSubjectList(schoolId)
        }
    }
}
