/*
 * Loads the current user's class list through MainNetwork and publishes it in classModelList.
 */
package com.normelia.module_main.viewModel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_main.model.ClassModel
import com.normelia.module_main.network.MainNetwork
import com.normelia.module_main.repository.MainRepository

class MainViewModel : BaseViewModel() {

    var classModelList = MutableLiveData<List<ClassModel>>()

    /**
     * 获取班级列表
     */
    fun getClassList() {
        launchHide {
            val user = MainRepository.getSysUser()
            // With no stored user, empty strings are sent as type and guid; a null result posts
            // null.
            val result = MainNetwork.getClassList(user?.userType ?: "", user?.userGuid ?: "")
            classModelList.value = result?.list
        }
    }

}
