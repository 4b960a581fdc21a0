/*
 * Holds the latest search text in keyWord; search only publishes it for observers to act on.
 */
package com.normelia.module_im.session.viewModel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel

class ChatRecordViewModel : BaseViewModel() {
    var keyWord = MutableLiveData<String>()
    fun search(text: String) {
        keyWord.value = text
    }
}
