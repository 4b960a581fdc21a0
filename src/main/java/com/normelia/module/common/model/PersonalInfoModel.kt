/*
 * Bundles parent, student and teacher data, each defaulting to a no-argument instance.
 */
package com.normelia.module.common.model

data class PersonalInfoModel(
    var parentData: ParentData = ParentData(),
    var studentData: StudentData = StudentData(),
    var teacherData: TeacherData = TeacherData()
)
