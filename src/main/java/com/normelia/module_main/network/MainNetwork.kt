/*
 * Exposes the main module's API calls as suspend functions. Each one switches to Dispatchers.IO
 * and suspends on the common await extension, so coroutine callers receive the parsed result
 * without blocking their own thread.
 */
package com.normelia.module_main.network

import com.normelia.module.common.model.ListModel
import com.normelia.module.common.network.ServiceCreator
import com.normelia.module.common.network.await
import com.normelia.module_main.model.ClassModel
import com.normelia.module_main.model.UserSettingModel
import com.normelia.module_main.network.api.MainApiService
import com.normelia.module_main.params.ParamsChangePassword
import com.normelia.module_main.params.ParamsUpdateUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MainNetwork {
    /**
     * Created once, when MainNetwork is first accessed, and shared by every function below.
     */
    private val mainService = ServiceCreator.create(MainApiService::class.java)

    suspend fun getClassList(type: String, guid: String): ListModel<ClassModel> = withContext(Dispatchers.IO) {
        mainService.getClassList(type, guid).await()
    }

    suspend fun getUserSettingInfo(userType: String, userGuid: String): UserSettingModel =
        withContext(Dispatchers.IO) {
            mainService.getUserSettingInfo(userType, userGuid).await()
        }

    /**
     * No declared return type, so the result type is inferred from what await returns for this
     * call.
     */
    suspend fun updateUserInfo(params: ParamsUpdateUserInfo) = withContext(Dispatchers.IO) {
        mainService.updateUserInfo(params).await()
    }

    /**
     * Same pattern as updateUserInfo; the inferred type follows the service's updatePassword
     * declaration.
     */
    suspend fun updatePassword(params: ParamsChangePassword) = withContext(Dispatchers.IO) {
        mainService.updatePassword(params).await()
    }
}
