package com.normelia.module_main.network

import com.normelia.module.common.network.await
import com.normelia.module_classes.model.HomeworkSubmitModel

/**
 * Suspends until the server answers the submission built from homeworkSubmitModel.
 */
suspend fun ClassNetwork.submitHomework(homeworkSubmitModel: HomeworkSubmitModel) =
    classApiService.submitHomework(homeworkSubmitModel).await()
