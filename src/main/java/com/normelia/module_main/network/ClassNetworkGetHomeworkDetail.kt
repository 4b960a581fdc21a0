package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends on the IO dispatcher until the detail request completes via await.
 */
suspend fun ClassNetwork.getHomeworkDetail(id: Long) = withContext(Dispatchers.IO) {
    classApiService.getHomeworkDetail(id).await()
}
