/*
 * Sends class notifications for the current user as new, edited or IM messages, and marks success
 * on one of two LiveData flags.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.params.ParamsPublishNotify
import com.normelia.module_main.network.ClassNetwork

class PublishNotifyViewModel : BaseViewModel() {
    var publishType = MutableLiveData<Boolean>()
    var updateType = MutableLiveData<Boolean>()


    fun publish(params: ParamsPublishNotify) {
        launch {
            val user = CommRepository.getSysUser()
            // The caller's params object is filled in place, with an empty guid if there is no
            // user.
            params.teacherGuid = user?.userGuid ?: ""

            ClassNetwork.publishNotify(params)
            publishType.value = true
        }
    }

    fun update(notifyId: Long, params: ParamsPublishNotify) {
        launch {
            val user = CommRepository.getSysUser()
            params.teacherGuid = user?.userGuid ?: ""

            ClassNetwork.updateNotify(notifyId, params)
            // Only set after updateNotify returns without throwing.
            updateType.value = true
        }
    }

    /**
     * 通过IM发通知
     * @param params ParamsPublishNotify
     */
    fun publishWithIm(params: ParamsPublishNotify){
        launch {
            val user = CommRepository.getSysUser()
            params.teacherGuid = user?.userGuid ?: ""
            ClassNetwork.publishNotifyWithIm(params)
            // IM sends reuse publishType, so observers cannot tell them apart from ordinary
            // publishes.
            publishType.value = true
        }
    }
}
