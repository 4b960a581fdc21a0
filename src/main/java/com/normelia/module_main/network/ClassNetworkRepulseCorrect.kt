package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsCorrectHomework
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 退回作业批改
 */
suspend fun ClassNetwork.repulseCorrect(params: ParamsCorrectHomework) = withContext(Dispatchers.IO) {
    // The call takes the same ParamsCorrectHomework type used for correcting, but hits the
    // repulseCorrect endpoint.
    classApiService.repulseCorrect(params).await()
}
