package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same parameters and result type as getSubmitHistoryList, but calls the service's AndCorrect
 * endpoint instead.
 */
private suspend fun getSubmitHistoryListAndCorrect(homeworkId:Long,acctGuid:String,pageIndex:Int,pageSize:Int)
            : SubmitHistoryEntity = withContext(Dispatchers.IO) { ClassNetwork.classApiService
    .getSubmitHistoryListAndCorrect(homeworkId,acctGuid,pageIndex,pageSize).await() }
