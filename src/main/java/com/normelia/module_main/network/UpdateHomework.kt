package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsPublishHomework

/**
 * Suspends until the homework identified by homeworkId is updated with the given publish
 * parameters.
 */
suspend fun ClassNetwork.updateHomework(homeworkId: Long, paramsPublishHomework: ParamsPublishHomework) =
    classApiService.updateHomework(homeworkId, paramsPublishHomework).await()
