package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsPublishHomework
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发布作业
 */
suspend fun ClassNetwork.publishHomework(
    paramsPublishHomework: ParamsPublishHomework
) = withContext(Dispatchers.IO) { classApiService.publishHomework(paramsPublishHomework).await() }
