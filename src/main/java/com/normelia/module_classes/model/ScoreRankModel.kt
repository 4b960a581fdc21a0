package com.normelia.module_classes.model

/**
 * 学生排名成绩
 */
data class ScoreRankModel(
    var studentGuid: String = "",
    var className: String = "",
    var id: Int = 0,
    var isShowRank: Int = 0,
    var studentName: String = "",
    var subjectScoreList: List<SubjectScore> = listOf(),
    var totalRank: String = "",
    var totalScore: String = ""
)
