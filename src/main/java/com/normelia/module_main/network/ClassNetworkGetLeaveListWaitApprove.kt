package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * Audit status and paging values go to the service exactly as given, with no checks here.
 */
suspend fun getLeaveListWaitApprove(
    classGuid: String,
    auditStatus: String,
    pageIndex: Int,
    pageSize: Int
): Data<Page<LeaveData>> =
    ClassNetwork.classApiService.getLeaveListWaitApprove(classGuid, auditStatus, pageIndex, pageSize).await()
