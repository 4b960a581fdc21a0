package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches one page of a class's leave records on the IO dispatcher.
 */
suspend fun ClassNetwork.getLeaveListAll(classGuid: String, pageIndex: Int, pageSize: Int) = withContext(Dispatchers.IO) {
    classApiService.getLeaveListAll(classGuid, pageIndex, pageSize).await()
}
