/*
 * Tracks two lists of user guids, selected and disabled, as LiveData. Every change copies the
 * current list, edits the copy and publishes it, so observers receive a new list instance each
 * time.
 */
package com.normelia.module_im.main.viewModel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel

class CreateTeamViewModel : BaseViewModel() {

    var selectedUser: MutableLiveData<List<String>> = MutableLiveData()
    var disableUser: MutableLiveData<List<String>> = MutableLiveData()

    /**
     * Adding a guid already present, or removing one that is absent, leaves the contents unchanged
     * but still publishes a list, so observers fire anyway; a null value starts from empty.
     */
    fun selectedChange(guid: String, add: Boolean) {
        val list = ArrayList<String>()
        list.addAll(selectedUser.value ?: ArrayList())

        if (add) {
            if (!list.contains(guid)) {
                list.add(guid)
            }
            selectedUser.value = list
        } else {
            if (list.contains(guid)) {
                list.remove(guid)
            }
            selectedUser.value = list
        }

    }

    fun disableChange(guid: String, add: Boolean) {
        val list = ArrayList<String>()
        list.addAll(disableUser.value ?: ArrayList())

        if (add) {
            if (!list.contains(guid)) {
                list.add(guid)
            }
            disableUser.value = list
        } else {
            if (list.contains(guid)) {
                list.remove(guid)
            }
            disableUser.value = list
        }
    }

    /**
     * Batch form: current [a,b] with guids [b,c] and add true gives [a,b,c], with add false gives
     * [a]; it publishes once per batch.
     */
    fun disableChange(guids: ArrayList<String>, add: Boolean) {
        val list = ArrayList<String>()
        list.addAll(disableUser.value ?: ArrayList())

        if (add) {
            for (guid in guids) {
                if (!list.contains(guid)) {
                    list.add(guid)
                }
            }
            disableUser.value = list
        } else {
            for (guid in guids) {
                if (list.contains(guid)) {
                    list.remove(guid)
                }
            }
            disableUser.value = list
        }
    }
}
