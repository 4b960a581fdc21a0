package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Paged score list for one class; paging and tab values are forwarded unchecked to the service.
 */
private suspend fun getStudentScoreList(classGuid:String,tab:Int,pageIndex:Int,pageSize:Int): StudentScoreQueryEntity
= withContext(Dispatchers.IO) { ClassNetwork.classApiService.getStudentScoreList(classGuid,tab,pageIndex,pageSize).await() }
