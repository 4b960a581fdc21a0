/*
 * Holds the state of a homework-correction screen and sends its correction and comment requests.
 * Each action runs inside the inherited launch block, calls ClassNetwork, then posts its outcome
 * into a LiveData field that the screen observes. The teacher id comes from the current system
 * user, or an empty string when there is none. updateCorrect and deleteComment send no teacher id.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.CommentModel
import com.normelia.module_classes.params.ParamsComment
import com.normelia.module_classes.params.ParamsCorrectHomework
import com.normelia.module_main.network.ClassNetwork

class CorrectHomeworkViewModel : BaseViewModel() {

    /**
     * Index of the selected score option, starting at 0.
     */
    var checkedScorePosition: MutableLiveData<Int> = MutableLiveData(0)
    var submitSuccess: MutableLiveData<Boolean> = MutableLiveData()
    var repulseSuccess: MutableLiveData<Boolean> = MutableLiveData()
    var updateSuccess: MutableLiveData<Boolean> = MutableLiveData()
    var comments: MutableLiveData<List<CommentModel>> = MutableLiveData()
    var commentModel: MutableLiveData<CommentModel> = MutableLiveData()
    var deletePosition: MutableLiveData<Int> = MutableLiveData()

    fun changeCheckedScorePosition(position: Int) {
        // Writes only on a change, so observers are not notified again when the same position is
        // picked twice; tapping 2 twice sets it once.
        if (checkedScorePosition.value == null ||position != checkedScorePosition.value) {
            checkedScorePosition.value = position
        }
    }

    fun submitCorrect(paramsCorrectHomework: ParamsCorrectHomework) {
        launch {
            // Overwrites any teacherGuid the caller set, mutating the passed object.
            paramsCorrectHomework.teacherGuid = CommRepository.getSysUser()?.userGuid ?: ""
            ClassNetwork.submitCorrect(paramsCorrectHomework)
            // Reached only if submitCorrect returns without throwing.
            submitSuccess.value = true
        }
    }

    fun repulseCorrect(paramsCorrectHomework: ParamsCorrectHomework) {
        launch {
            paramsCorrectHomework.teacherGuid = CommRepository.getSysUser()?.userGuid ?: ""
            ClassNetwork.repulseCorrect(paramsCorrectHomework)
            repulseSuccess.value = true
        }
    }

    fun updateCorrect(correctId: Long, params: ParamsCorrectHomework) {
        launch {
            ClassNetwork.updateCorrect(correctId, params)
            updateSuccess.value = true
        }
    }

    fun loadComments() {
        launch {
            comments.value =
                ClassNetwork.getComments(CommRepository.getSysUser()?.userGuid ?: "")
        }
    }

    fun addComment(params: ParamsComment) {
        launch {
            params.teacherGuid = CommRepository.getSysUser()?.userGuid ?: ""
            // Publishes the CommentModel that addComment returns.
            commentModel.value = ClassNetwork.addComment(params)
        }
    }

    fun deleteComment(id: Long, position: Int) {
        launch {
            ClassNetwork.deleteComment(id)
            // Reports the caller's list index, not the id, once the deletion returns.
            deletePosition.value = position
        }
    }
}
