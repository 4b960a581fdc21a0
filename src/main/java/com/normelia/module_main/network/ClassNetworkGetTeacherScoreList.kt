package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 教师成绩列表
 */
suspend fun ClassNetwork.getTeacherScoreList(classGuid: String, teacherGuid: String, tab: Int,
                                             pageIndex: Int, pageSize: Int) = withContext(Dispatchers.IO) {
    // Arguments go to the service in the given order; classGuid comes before teacherGuid here,
    // unlike the notify list.
    classApiService.getTeacherScoreList(classGuid, teacherGuid, tab, pageIndex, pageSize).await()
}
