/*
 * Fetches a score's state list and sends a parent notification through ClassNetwork, reporting
 * each outcome in its own LiveData.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_classes.model.ScoreStateModel
import com.normelia.module_main.network.ClassNetwork

class ScoreDetailViewModel : BaseViewModel() {

    var scoreStateModel = MutableLiveData<ScoreStateModel>()
    var notifySuccess = MutableLiveData<Boolean>()

    fun getScoreStateList(id: Long) {
        //获取成绩列表
        launch {
            scoreStateModel.value = ClassNetwork.getScoreStateList(id)
        }
    }

    fun notifyParent(id: Long) {
        //通知家长
        launch {
            ClassNetwork.notifyParent(id)

            // Reached only after notifyParent returns; if that call throws, notifySuccess is left
            // unchanged.
            notifySuccess.value = true
        }
    }
}
