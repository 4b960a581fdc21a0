package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 获取评论 */
suspend fun getComments(teacherGuid: String) = withContext(Dispatchers.IO) {
    // The result is whatever await yields for this teacher's comments request.
    classApiService.getComments(teacherGuid).await()
}
