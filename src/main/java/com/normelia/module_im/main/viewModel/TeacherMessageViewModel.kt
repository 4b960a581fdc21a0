/*
 * Holds the chosen teacher IDs as LiveData; each changeSelectedIds call replaces the whole list
 * and notifies observers.
 */
package com.normelia.module_im.main.viewModel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel

/**
 * Desc 选择老师
 */
class TeacherMessageViewModel : BaseViewModel() {

    var selectedTeacherIds = MutableLiveData<List<String>>()

    fun changeSelectedIds(selectedIds: List<String>) {
        selectedTeacherIds.value = selectedIds
    }

}
