package com.normelia.module_main.network

import com.normelia.module.common.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads subjects for a school on Dispatchers.IO; errors from await propagate to the caller.
 */
private suspend fun getSubjectList(schoolId:Long): SubjectEntity
        = withContext(Dispatchers.IO) { ClassNetwork.classApiService.getSubjectList(schoolId).await() }
