package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both GUIDs and the paging values are forwarded as given, with no validation here.
 */
suspend fun ClassNetwork.getHomeworkList(teacherGuid:String,classGuid: String, pageIndex: Int, pageSize: Int) = withContext(Dispatchers.IO) {
    classApiService.getHomeworkList(teacherGuid,classGuid, pageIndex, pageSize).await()
}
