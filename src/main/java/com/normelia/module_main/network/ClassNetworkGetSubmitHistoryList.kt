package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Paged submit history for one homework and account, fetched on IO; paging values are not
 * validated here.
 */
private suspend fun getSubmitHistoryList(homeworkId:Long,acctGuid:String,pageIndex: Int, pageSize: Int): SubmitHistoryEntity
    = withContext(Dispatchers.IO) { ClassNetwork.classApiService.getSubmitHistoryList(homeworkId,acctGuid,pageIndex,pageSize).await() }
