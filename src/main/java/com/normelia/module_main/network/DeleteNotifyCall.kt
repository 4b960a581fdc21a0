package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 删除通知 */
suspend fun deleteNotify(notifyId: Long) = withContext(Dispatchers.IO) {
    // Suspends on the IO dispatcher until the notice delete call completes.
    classApiService.deleteNotify(notifyId).await()
}
