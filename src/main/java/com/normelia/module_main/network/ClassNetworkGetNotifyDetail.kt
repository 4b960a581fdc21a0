package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * The payload type is nullable, so callers must handle a response that carries no notice even when
 * the call itself completes.
 */
suspend fun getNotifyDetail(
    notifyId: Long,
    acctGuid: String
): Data<NotifyData?> =
    ClassNetwork.classApiService.getNotifyDetail(notifyId, acctGuid).await()
