/*
 * Holds the data for correcting one student's homework as a single mutable value. It groups the
 * student and teacher ids, the comment, the grade and flags, and the attached files and audio
 * clips.
 */
package com.normelia.module_classes.params

/**
 * Every property has a default, so an instance can be built with no arguments and filled in by
 * assignment. The flags are Ints, not Booleans, and both lists start empty, not null.
 */
data class ParamsCorrectHomework(
        /**
         * 学生Id
         */
        var acctGuid: String="",
        /**
         * 评语
         */
        var comment: String= "",
        /**
         * 反馈Id
         */
        var feedBackId: Long= 0L,
        /**
         * 文件列表
         */
        var fileList: List<ParamFile> = emptyList(),
        /**
         * 音频列表
         */
        var audioList: List<ParamFile> = emptyList(),
        /**
         * 评分
         */
        var grade: Int= 0,
        /**
         * 作业消息Id
         */
        var homeWorkId: Long= 0L,
        /**
         * 是否优秀作业
         */
        var isExcellent: Int= 0,
        /**
         * 是否私密评语
         */
        var isPrivateComment: Int= 0,
        /**
         * 老师Id
         */
        var teacherGuid: String=""

)
