package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * Both time bounds are plain strings passed through unchanged, so the caller must supply whatever
 * format the service expects.
 */
suspend fun getLeaveScheduleTeacherList(
    startTime: String,
    endTime: String,
    classGuid: String,
    pageIndex: Int,
    pageSize: Int
): Data<Page<LeaveScheduleTeacherData>> =
    ClassNetwork.classApiService.getLeaveScheduleTeacherList(startTime, endTime, classGuid, pageIndex, pageSize).await()
