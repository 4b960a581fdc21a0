package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsCorrectHomework

/**
 * Suspends until the server answers the correction submission built from params.
 */
suspend fun ClassNetwork.submitCorrect(params: ParamsCorrectHomework) =
    classApiService.submitCorrect(params).await()
