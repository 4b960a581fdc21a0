package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switches to the IO dispatcher, so it is safe to call from the main thread.
 */
suspend fun ClassNetwork.getGroupMember(classGuid: String,schoolId:Long) = withContext(Dispatchers.IO) {
    classApiService.getGroupMember(classGuid,schoolId).await()
}
