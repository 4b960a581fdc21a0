package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsPublishNotify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 新建通知(连同IM)
 */
suspend fun ClassNetwork.publishNotifyWithIm(params: ParamsPublishNotify) = withContext(Dispatchers.IO) {
    // Both calls take ParamsPublishNotify, but this one hits the IM-linked endpoint instead of
    // publishNotify.
    classApiService.publishNotifyWithIm(params).await()
}
