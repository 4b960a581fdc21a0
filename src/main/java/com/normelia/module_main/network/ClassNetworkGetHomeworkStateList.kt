package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The id is a Long while classId is a String; both pass through unchanged.
 */
suspend fun ClassNetwork.getHomeworkStateList(id: Long, classId: String) = withContext(Dispatchers.IO) {
    classApiService.getHomeworkStateList(id, classId).await()
}
