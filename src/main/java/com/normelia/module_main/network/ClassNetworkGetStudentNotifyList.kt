package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Paged notify list for one user; tab, pageIndex and pageSize pass to the service unchanged.
 */
private suspend fun getStudentNotifyList(userGuid:String,tab:Int,pageIndex:Int,pageSize:Int): ShareEntity
= withContext(Dispatchers.IO) { ClassNetwork.classApiService.getStudentNotifyList(userGuid,tab,pageIndex,pageSize).await() }
