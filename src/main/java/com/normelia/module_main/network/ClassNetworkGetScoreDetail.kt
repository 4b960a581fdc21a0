package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switches to Dispatchers.IO for the blocking call; the result, or any failure from await, reaches
 * the caller.
 */
private suspend fun getScoreDetail(examId:Long,studentGuid:String,classGuid:String): StudentScoreQueryBean
    = withContext(Dispatchers.IO) { ClassNetwork.classApiService.getScoreDetail(examId,studentGuid,classGuid).await() }
