package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 教师通知
 */
suspend fun ClassNetwork.getTeacherNotifyList(teacherGuid: String, classGuid: String, pageIndex: Int,
                                              pageSize: Int) = withContext(Dispatchers.IO) {
    // The request runs on the IO dispatcher, so callers may invoke this from the main thread; the
    // await result becomes the return value.
    classApiService.getTeacherNotifyList(teacherGuid, classGuid, pageIndex, pageSize).await()
}
