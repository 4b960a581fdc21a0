package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsPublishNotify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发布通知
 */
suspend fun ClassNetwork.publishNotify(params: ParamsPublishNotify) = withContext(Dispatchers.IO) {
    // The call runs on the IO dispatcher and suspends until the service responds, then returns its
    // result.
    classApiService.publishNotify(params).await()
}
