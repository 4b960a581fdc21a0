package com.normelia.module_classes.model

import com.normelia.module.common.model.HomeworkModel

/**
 * data describe：老师班级作业 Model对象
 */
data class TeacherHomeworkModel (

    var homeworkModel: HomeworkModel = HomeworkModel(),
    var homeworkStateListModel: HomeworkStateListModel = HomeworkStateListModel()

)
