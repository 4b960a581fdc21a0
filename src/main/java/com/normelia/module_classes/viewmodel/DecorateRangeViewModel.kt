/*
 * Loads a class's group members from ClassNetwork, marks the students and parents already chosen
 * as checked, and publishes the result through groupMember.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_classes.model.GroupMemberModel
import com.normelia.module_main.network.ClassNetwork

class DecorateRangeViewModel : BaseViewModel() {
    var groupMember: MutableLiveData<GroupMemberModel> = MutableLiveData()

    /**
     * When an all-checked flag is true, its list is ignored. Otherwise each GUID in the list
     * checks every member with a matching acctGuid, and a null list checks nobody. Flags are only
     * set to true here, never cleared.
     */
    fun getGroupMember(classGuid: String, schoolId: Long,checkedStudentList: ArrayList<String>?,checkedParentList: ArrayList<String>?,studentIsAllChecked: Boolean, parentIsAllChecked: Boolean) {
        launch {
            val model =
                ClassNetwork.getGroupMember(classGuid, schoolId)
            if (null != model) {
                if (studentIsAllChecked) {
                    model.studentDTO.forEach { it.isChecked = true }
                }else{
                    checkedStudentList?.forEach { checkedGuid ->
                        model.studentDTO.filter { it.acctGuid ==  checkedGuid}.forEach { it.isChecked = true }
                    }
                }
                if (parentIsAllChecked) {
                    model.parentDTO.forEach { it.isChecked = true }
                }else{
                    checkedParentList?.forEach { checkedGuid ->
                        model.parentDTO.filter { it.acctGuid ==  checkedGuid}.forEach { it.isChecked = true }
                    }
                }
            }
            // This runs even when model is null, so observers can receive null.
            groupMember.value = model
        }
    }

}
