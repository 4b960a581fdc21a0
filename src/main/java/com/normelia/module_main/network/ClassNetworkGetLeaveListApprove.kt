package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * auditStatus is sent as a String exactly as given, with no mapping or checks.
 */
suspend fun ClassNetwork.getLeaveListApprove(
    classGuid: String,
    auditStatus: String,
    pageIndex: Int,
    pageSize: Int
) = withContext(Dispatchers.IO) {
    classApiService.getLeaveListApprove(classGuid, auditStatus, pageIndex, pageSize).await()
}
