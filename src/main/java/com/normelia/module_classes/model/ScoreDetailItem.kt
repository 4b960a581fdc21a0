/*
 * Describes one student's score record within a class: guids, names, a state and a total score,
 * all held as text.
 */
package com.normelia.module_classes.model

data class ScoreDetailItem (
    /**
     * 班级guid
     */
    var classGuid: String = "",
    /**
     * 班级名称
     */
    var className: String = "",
    /**
     * 状态
     */
    var state: String = "",
    /**
     * 学生guid
     */
    var studentGuid: String = "",
    /**
     * 学生名称
     */
    var studentName: String = "",
    /**
     * 总得分
     */
    var totalScore: String = ""
)
