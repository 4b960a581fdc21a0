package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsCorrectHomework

/**
 * Suspends until the correction identified by correctId is replaced with params on the server.
 */
suspend fun ClassNetwork.updateCorrect(correctId: Long, params: ParamsCorrectHomework) =
    classApiService.updateCorrect(correctId, params).await()
