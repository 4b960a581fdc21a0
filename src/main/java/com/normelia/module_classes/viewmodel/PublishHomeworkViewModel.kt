/*
 * Stamps the current user's guid onto homework parameters, sends them to ClassNetwork as a new or
 * edited homework, and reports completion through LiveData flags. It also exposes the user's
 * subject as a SubjectModel. Each action runs inside launch and sets its flag only after the
 * network call returns.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.SubjectModel
import com.normelia.module_classes.params.ParamsPublishHomework
import com.normelia.module_main.network.ClassNetwork

class PublishHomeworkViewModel : BaseViewModel() {
    var publishType = MutableLiveData<Boolean>()
    var updateType = MutableLiveData<Boolean>()
    var subject = MutableLiveData<SubjectModel>()

    fun publish(paramsPublishHomework: ParamsPublishHomework) {
        launch {
            val user = CommRepository.getSysUser()   //publisher
            // A missing user gives an empty teacherGuid. The caller's params object itself is
            // changed.
            paramsPublishHomework.teacherGuid = user?.userGuid ?: ""

            ClassNetwork.publishHomework(paramsPublishHomework)
            // Reached only if publishHomework returns without throwing, so observers see true only
            // after the request has finished.
            publishType.value = true
        }
    }

    fun update(homeworkId: Long, paramsPublishHomework: ParamsPublishHomework) {
        launch {
            val user = CommRepository.getSysUser()    //publisher
            paramsPublishHomework.teacherGuid = user?.userGuid ?: ""

            ClassNetwork.updateHomework(homeworkId, paramsPublishHomework)
            updateType.value = true
        }
    }

    fun loadSubject() {
        launch {
            val subjectName =
                CommRepository.getSysUser()?.subject ?: ""
            val subjectId =
                CommRepository.getSysUser()?.subjectId ?: 0L
            // With no user, the model holds an empty name and id 0L.
            subject.value = SubjectModel(subjectName, subjectId)
        }
    }
}
