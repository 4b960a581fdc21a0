package com.normelia.module_classes.model

//作业状态
data class HomeworkStateItem(
    var acctGuid: String = "",
    var className: String = "",
    var correctTime: String = "",
    var homeWorkId: Long = 0,
    var name: String = "",
    var submitTime: String = "",
    var state: String = ""
)
