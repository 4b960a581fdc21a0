package com.normelia.module_main.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.UserModel
import com.normelia.module_main.network.CommNetwork

class GlobalSearchViewModel : BaseViewModel() {

    var userList = MutableLiveData<ListModel<UserModel>>()

    fun getUserList(keyWord: String, pageIndex: Int) {
        // Each call replaces userList with one page; earlier pages are not merged here.
        launch {
            // page size 20
            // Posting a fresh page lets observers append or reset depending on pageIndex.
            userList.value = CommNetwork.getAllUserList(keyWord, pageIndex, 20)
        }
    }
}
