/*
 * Holds one teacher's personal, school, department and login fields in a mutable data class, with
 * every property defaulting to an empty string, zero or empty list.
 */
package com.normelia.module_classes.model

/**
 * Because every parameter has a default, Teacher() needs no arguments, and generated equals and
 * copy cover all fields.
 */
data class Teacher(
    var birthday: String = "",
    var className: String = "",
    var deptId: Int = 0,
    var deptIdList: List<Any> = listOf(),
    var deptName: String = "",
    var extraJson: String = "",
    var gender: String = "",
    var gmtCreate: String = "",
    var gmtModified: String = "",
    var guid: String = "",
    var headTeacher: Int = 0,
    var highestEdu: String = "",
    var isAdmin: Int = 0,
    var loginName: String = "",
    var loginPassword: String = "",
    var name: String = "",
    var nickName: String = "",
    var phoneNumber: String = "",
    var schoolId: Int = 0,
    var schoolName: String = "",
    var subject: String = "",
    var title: String = ""
)
