package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 删除订正 */
suspend fun deleteCorrect(correctId: Long) = withContext(Dispatchers.IO) {
    // Suspends on the IO dispatcher until the correction delete call completes.
    classApiService.deleteCorrect(correctId).await()
}
