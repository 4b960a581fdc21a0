package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * Suspends until the service replies; the result is a list of records.
 */
suspend fun getNewSubmitHomework(
    homeworkId: Long,
    acctGuid: String
): Data<List<HomeworkDoData>> =
    ClassNetwork.classApiService.getNewSubmitHomework(homeworkId, acctGuid).await()
