package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.params.ParamsLeave
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 请假
 */
suspend fun ClassNetwork.postLeave(params: ParamsLeave) = withContext(Dispatchers.IO) { classApiService.postLeave(params).await() }
