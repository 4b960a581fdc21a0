package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 删除作业 */
suspend fun deleteHomework(id: Long) = withContext(Dispatchers.IO) {
    // Deletes the homework; the caller resumes only after await returns.
    classApiService.deleteHomework(id).await()
}
