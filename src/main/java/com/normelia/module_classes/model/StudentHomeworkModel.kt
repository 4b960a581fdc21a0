/*
 * Pairs a HomeworkModel with a PersonalHomeworkModel, each defaulting to a freshly constructed
 * instance.
 */
package com.normelia.module_classes.model

import com.normelia.module.common.model.HomeworkModel

data class StudentHomeworkModel
(
    var homeworkModel: HomeworkModel = HomeworkModel(),
    var submitHomeworkModel: PersonalHomeworkModel = PersonalHomeworkModel()
)
