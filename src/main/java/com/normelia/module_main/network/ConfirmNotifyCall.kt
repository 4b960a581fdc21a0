package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsConfirmNotify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 回执确认 */
suspend fun confirmNotify(params: ParamsConfirmNotify) = withContext(Dispatchers.IO) {
    // Suspends until the receipt confirmation returns, on the IO dispatcher, not the caller's
    // thread.
    classApiService.confirmNotify(params).await()
}
