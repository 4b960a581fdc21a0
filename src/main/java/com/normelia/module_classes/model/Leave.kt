/*
 * Holds one mutable record of class, school, guardian and parent data; every property has a
 * default, so an instance can be built with no arguments.
 */
package com.normelia.module_classes.model

/**
 * Equality, hashCode and copy cover all twenty vars, so changing any property changes the hash of
 * an instance already stored in a hash set.
 */
data class Leave(
    var classGuid: String = "",
    var classList: List<Any> = listOf(),
    var className: String = "",
    var classVO: ClassVO = ClassVO(),
    var extraJson: String = "",
    var gender: String = "",
    var gmtCreate: String = "",
    var gmtModified: String = "",
    var guardian: String = "",
    var guid: String = "",
    var imClassGroupEntityList: List<Any> = listOf(),
    var isChange: Boolean = false,
    var isExist: Boolean = false,
    var name: String = "",
    var nickName: String = "",
    var oldClassGuid: String = "",
    var parentData: List<ParentData> = listOf(),
    var phoneNumber: String = "",
    var schoolId: Int = 0,
    var schoolName: String = ""
)
