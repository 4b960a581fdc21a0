package com.normelia.module_classes.params

/**
 * data describe：作业评价 Model对象
 */
data class ParamsComment(

    var description: String,
    var teacherGuid: String = ""

)
