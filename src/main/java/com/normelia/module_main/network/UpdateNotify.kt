package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsPublishNotify

/**
 * Suspends until the notice identified by notifyId is updated with params on the server.
 */
suspend fun ClassNetwork.updateNotify(notifyId: Long, params: ParamsPublishNotify) =
    classApiService.updateNotify(notifyId, params).await()
