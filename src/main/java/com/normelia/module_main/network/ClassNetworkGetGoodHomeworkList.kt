package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher, so callers may invoke it from the main thread; page arguments pass
 * through unchanged.
 */
suspend fun ClassNetwork.getGoodHomeworkList(homeworkId: Long,pageIndex: Int,pageSize: Int) = withContext(Dispatchers.IO) {
    classApiService.getGoodHomeworkList(homeworkId, pageIndex, pageSize).await()
}
