/*
 * Loads score detail and ranking for one student in a class and publishes it through
 * scoreRankModel.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.model.ScoreRankModel
import com.normelia.module_main.network.ClassNetwork

class ScoreRankingViewModel : BaseViewModel() {

    var scoreRankModel = MutableLiveData<ScoreRankModel>()

    fun getScoreDetail(id: Long, classGuid: String, studentGuid: String? = null) {
        //获取成绩详情
        launch {
            // With no student passed, the logged-in user's guid is used; if that is also missing,
            // an empty string is sent instead.
            val newStudentGuid = studentGuid ?: run {
                val sysUser = CommRepository.getSysUser()
                sysUser?.userGuid
            } ?: ""

            scoreRankModel.value = ClassNetwork.getScoreDetail(id, newStudentGuid, classGuid)
        }
    }

}
