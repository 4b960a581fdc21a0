package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsApproveLeave
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 请假审核 */
suspend fun approveLeave(params: ParamsApproveLeave) = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher so the blocking wait never lands on the caller's thread.
    classApiService.approveLeave(params).await()
}
