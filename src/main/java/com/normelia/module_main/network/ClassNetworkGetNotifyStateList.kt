package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * The state data is declared nullable; callers must check it before reading any status fields.
 */
suspend fun getNotifyStateList(
    notifyId: Long
): Data<NoticeStatusData?> =
    ClassNetwork.classApiService.getNotifyStateList(notifyId).await()
