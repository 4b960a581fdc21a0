package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the request on the IO dispatcher, so callers may suspend here from the main thread without
 * blocking it.
 */
private suspend fun getScheduleList(schoolId:Long,classGuid:String): ScheduleEntity
    = withContext(Dispatchers.IO) { ClassNetwork.classApiService.getScheduleList(schoolId,classGuid).await() }
