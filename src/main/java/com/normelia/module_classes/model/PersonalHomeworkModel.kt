package com.normelia.module_classes.model

import com.normelia.module.common.model.FileUrl

/**
 * Every field has a default, so the class gets a no-argument constructor; all vars are mutable, so
 * instances are not safe as stable hash keys. Lists default to empty, never null.
 */
data class PersonalHomeworkModel(
    var acctGuid: String = "", //用户账号guid
    var attachFileVOList: List<FileUrl> = listOf(),//附件列表
    var audioList: List<FileUrl> = listOf(), //语音列表
    var content: String = "", //作业描述
    var correctList: List<CorrectModel> = listOf(), //家长反馈列表(点评列表)
    var feedBackId: Long = 0, //家长反馈id
    var flag: Boolean = false,
    var gmtModified: String = "", //家长反馈时间
    var grade: Int = 0, //作业等级
    var homeWorkId: Long = 0, //作业id
    var isExcellent: Int = 0, // 0不是优秀作业，，1是优秀作业
    var isLoginBy: Boolean = false, // 是否已经点评
    var lastState: String = "", //作业状态
    var state: String = "", //作业状态,0表示未做，1 表示已做
    var title: String = "", //作业主题
    var userName: String = "" // 作业人
)
