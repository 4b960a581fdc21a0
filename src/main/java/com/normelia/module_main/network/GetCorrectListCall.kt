package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 获取订正列表 */
suspend fun getCorrectList(
    homeworkId: Long,
    acctGuid: String,
    pageSize: Int
) = withContext(Dispatchers.IO) {
    // Arguments pass through unchanged, so the caller chooses the page size and any limits.
    classApiService.getCorrectList(homeworkId, acctGuid, pageSize).await()
}
