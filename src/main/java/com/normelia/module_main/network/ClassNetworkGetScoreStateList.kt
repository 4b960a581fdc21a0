package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches score states for one exam off the main thread via Dispatchers.IO and await.
 */
private suspend fun getScoreStateList(examId:Long): StudentScoreStateQueryEntity
    = withContext(Dispatchers.IO) { ClassNetwork.classApiService.getScoreStateList(examId).await() }
