package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends on the IO dispatcher until the leave detail request completes.
 */
suspend fun ClassNetwork.getLeaveDetail(leaveId: Long) = withContext(Dispatchers.IO) {
    classApiService.getLeaveDetail(leaveId).await()
}
