package com.normelia.module.common.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.ContactsDeptUser

/**
 * The school's organisation address book, shared by the address book screen and its department
 * fragments: the rows of a department load through BaseViewModel.getAddressList; this holds the
 * department row the user opened.
 */
class ContactViewModel : BaseViewModel() {

    var deptUser = MutableLiveData<ContactsDeptUser>()

    fun changeDept(dept: ContactsDeptUser) {
        deptUser.value = dept
    }
}
