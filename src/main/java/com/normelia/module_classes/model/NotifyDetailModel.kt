/*
 * Carries one notification tied to a class and a teacher: its title and content, attached file
 * URLs, parent and student guid lists, a nested NotifyDetail, and confirm and total counts.
 */
package com.normelia.module_classes.model

import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.NotifyDetail

/**
 * Every property is a mutable var with a default value, so an instance can be created without
 * arguments and filled in afterwards.
 */
data class NotifyDetailModel(
    var acctGuid: String = "",
    var classGuid: String = "",
    var className: String = "",
    var confirmCount: Int = 0,
    var content: String = "",
    var fileUrls: List<FileUrl> = listOf(),
    var id: Int = 0,
    var isConfirm: Int = 0,
    var isOperation: Boolean = false,
    var isSelectParents: Int = 0,
    var isSelectStudents: Int = 0,
    var notifyDetail: NotifyDetail = NotifyDetail(),
    var parentGuids: List<String> = listOf(),
    var sendObject: String = "",
    var sendTime: String = "",
    var state: String = "",
    var studentGuids: List<String> = listOf(),
    var teacherGuid: String = "",
    var teacherName: String = "",
    var title: String = "",
    var totalCount: Int = 0
)
