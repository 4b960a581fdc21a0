/*
 * Loads a class's students, parents and teachers through CommNetwork, one request per role keyed
 * by the class guid, and publishes each result in its own LiveData for observers to watch.
 */
package com.normelia.module_im.main.viewModel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.AddressBookModel
import com.normelia.module_main.network.CommNetwork

class ClassSelectedViewModel : BaseViewModel() {

    var studentList: MutableLiveData<List<AddressBookModel>> = MutableLiveData()
    var parentList: MutableLiveData<List<AddressBookModel>> = MutableLiveData()
    var teacherList: MutableLiveData<List<AddressBookModel>> = MutableLiveData()


    // 获取学生列表
    fun getStudentList(classGuid: String) {
        // The result is assigned with value rather than postValue, so the launched block must run
        // on the main thread; each call replaces the whole list.
        launch { studentList.value = CommNetwork.getStudentList(classGuid) }
    }

    // 获取家长列表
    fun getParentList(classGuid: String) {
        launch { parentList.value = CommNetwork.getParentList(classGuid) }
    }

    // 获取老师列表
    fun getTeacherList(classGuid: String) {
        launch { teacherList.value = CommNetwork.getTeacherList(classGuid) }
    }
}
