/*
 * Loads a class schedule from ClassNetwork inside a coroutine started by launch and publishes it
 * through scheduleModel.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_classes.model.ScheduleModel
import com.normelia.module_main.network.ClassNetwork

class ScheduleViewModel : BaseViewModel() {

    var scheduleModel = MutableLiveData<ScheduleModel>()

    fun getScheduleList(schoolId: Long, classId: String) {

        launch {
            // Each call replaces the previous value, so observers only see the latest schedule.
            scheduleModel.value = ClassNetwork.getScheduleList(schoolId, classId)
        }

    }
}
