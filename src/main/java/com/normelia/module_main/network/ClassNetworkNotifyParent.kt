package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 提醒家长
 */
suspend fun ClassNetwork.notifyParent(id: Long) = withContext(Dispatchers.IO) {
    // The call suspends until the response arrives, then returns its result.
    classApiService.notifyParent(id).await() }
