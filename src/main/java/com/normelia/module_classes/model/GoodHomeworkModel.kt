/*
 * Mutable data class holding a homework id and title with class, student, account GUID and
 * username strings, all defaulting to empty.
 */
package com.normelia.module_classes.model

data class GoodHomeworkModel(
        var acctGuid: String = "",
        var className: String = "",
        var homeworkId: String = "",
        var studentGuid: String = "",
        var studentName: String = "",
        var title: String = "",
        var username: String = ""
)
