package com.normelia.module_classes.model

//作业的状态
data class HomeworkStateListModel(
    var approvedList: List<HomeworkStateItem> = listOf(),
    var awaitList: List<HomeworkStateItem> = listOf(),
    var notViewList: List<HomeworkStateItem> = listOf(),
    var repulseList: List<HomeworkStateItem> = listOf(),
    var unpaidList: List<HomeworkStateItem> = listOf(),
    var viewList: List<HomeworkStateItem> = listOf()
)
