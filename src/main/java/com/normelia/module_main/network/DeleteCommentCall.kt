package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 删除评论 */
suspend fun deleteComment(id: Long) = withContext(Dispatchers.IO) {
    // The call and its await both run inside the IO context.
    classApiService.deleteComment(id).await()
}
