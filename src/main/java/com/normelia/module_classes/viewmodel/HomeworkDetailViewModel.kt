/*
 * Holds homework detail state for two views. The student view pairs the homework details with the
 * current user's latest submission and correction. The teacher view pairs the details with a
 * class's submission states. Each loader makes two network calls in sequence inside launch. Null
 * responses are replaced with default models, so the published wrapper is never null.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.HomeworkStateListModel
import com.normelia.module_classes.model.PersonalHomeworkModel
import com.normelia.module_classes.model.StudentHomeworkModel
import com.normelia.module_classes.model.TeacherHomeworkModel
import com.normelia.module_main.network.ClassNetwork

class HomeworkDetailViewModel : BaseViewModel() {

    var isExpanded: MutableLiveData<Boolean> = MutableLiveData(false)

    var studentHomeworkModel: MutableLiveData<StudentHomeworkModel> = MutableLiveData()
    var teacherHomeworkModel: MutableLiveData<TeacherHomeworkModel> = MutableLiveData()
    var homeworkName: MutableLiveData<String> = MutableLiveData()

    /**
     * An unset value counts as false, so the first toggle yields true.
     */
    fun toggleHomeworkDetail() {
        isExpanded.value = !(isExpanded.value ?: false)
    }

    fun getStudentHomeworkDetail(id: Long) {
        launch {
            // If getSysUser or its userGuid is null, an empty GUID is passed to
            // getNewSubmitAndCorrect.
            val userGuid = CommRepository.getSysUser()?.userGuid ?: ""
            val homeworkDetail = ClassNetwork.getHomeworkDetail(id)
            val personalNewSubmitInfoModel = ClassNetwork.getNewSubmitAndCorrect(id, userGuid)
            studentHomeworkModel.value = StudentHomeworkModel(
                homeworkDetail ?: HomeworkModel(),
                personalNewSubmitInfoModel ?: PersonalHomeworkModel()
            )
        }
    }

    fun getHomeworkDetail(id: Long, classGuid: String) {
        launch {
            val homeworkModel = ClassNetwork.getHomeworkDetail(id)
            val submitInfoModel = ClassNetwork.getHomeworkStateList(id, classGuid)
            teacherHomeworkModel.value =
                TeacherHomeworkModel(
                    homeworkModel ?: HomeworkModel(),
                    submitInfoModel ?: HomeworkStateListModel()
                )
            // The name is read from the raw response rather than the default model, so a null
            // response gives an empty name.
            homeworkName.value = homeworkModel?.title ?: ""
        }
    }

}
