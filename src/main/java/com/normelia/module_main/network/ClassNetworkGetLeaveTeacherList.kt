package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * Keyed by student rather than class; the result is not paged.
 */
suspend fun getLeaveTeacherList(
    studentId: String
): Data<List<LeaveTeacherData>> =
    ClassNetwork.classApiService.getLeaveTeacherList(studentId).await()
