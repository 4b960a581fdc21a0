/*
 * Fetches the good homework entries for one homework and publishes them as LiveData. An empty list
 * is used when the response or its list is null.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_classes.model.GoodHomeworkModel
import com.normelia.module_main.network.ClassNetwork

class GoodHomeworkViewModel : BaseViewModel() {

    var goodHomeworkModel: MutableLiveData<List<GoodHomeworkModel>> = MutableLiveData()

    fun getGoodHomeworkList(homeworkId: Long) {
        launch {
            val model = ClassNetwork.getGoodHomeworkList(homeworkId,1,0)
            goodHomeworkModel.value = model?.list ?: arrayListOf()
        }
    }

}
