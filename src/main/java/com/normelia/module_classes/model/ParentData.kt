/*
 * Holds one parent record as a data class whose fields are all mutable and default to empty
 * strings or empty lists.
 */
package com.normelia.module_classes.model

/**
 * The two list fields hold Any, so readers must cast their elements, and equality compares every
 * field.
 */
data class ParentData(
    var classList: List<Any> = emptyList(),
    var extraJson: String = "",
    var gender: String = "",
    var gmtCreate: String = "",
    var gmtModified: String = "",
    var guardian: String = "",
    var guid: String = "",
    var loginName: String = "",
    var name: String = "",
    var nickName: String = "",
    var phoneNumber: String = "",
    var studentData: List<Any> = emptyList()
)
