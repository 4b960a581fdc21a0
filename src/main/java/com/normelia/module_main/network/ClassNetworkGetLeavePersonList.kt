package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * Suspends until the service replies; the whole list comes back unpaged.
 */
suspend fun getLeavePersonList(
    classGuid: String
): Data<List<LeavePersonData>> =
    ClassNetwork.classApiService.getLeavePersonList(classGuid).await()
