// Stand-in for the school's REST server: a user's personal info (api/account/info).
package com.normelia.stubs.server

import com.normelia.module.common.model.ClassInfo
import com.normelia.module.common.model.ParentData
import com.normelia.module.common.model.ParentUserInfo
import com.normelia.module.common.model.PersonalInfoModel
import com.normelia.module.common.model.StudentData
import com.normelia.module.common.model.StudentUserInfo
import com.normelia.module.common.model.TeacherData

internal fun SchoolServer.infoApi() {
    get("api/account/info") {
        val user = store.roster.user(query("userGuid"))?.takeIf { it.userType == query("userType") }
                ?: throw ApiError("用户不存在")
        store.roster.personalInfo(user)
    }
}

/** Only the section of the user's type is filled: a teacher's classes, a student's class and parents, a parent's children. */
private fun Roster.personalInfo(user: Person): PersonalInfoModel = when (user.userType) {
    "老师" -> PersonalInfoModel(teacherData = TeacherData(
            classInfoList = classesOf(user).map { ClassInfo(it.name) }, phoneNumber = user.phoneNumber,
            schoolId = user.schoolId.toInt(), schoolName = user.schoolName, teacherGuid = user.userGuid, teacherName = user.name))
    "学生" -> PersonalInfoModel(studentData = StudentData(
            classGuid = user.classGuid, className = className(user), phoneNumber = user.phoneNumber,
            parentUserInfoList = parents.filter { user.userGuid in it.studentGuids }
                    .map { ParentUserInfo(parentGuid = it.userGuid, parentName = it.name, phoneNumber = it.phoneNumber) },
            schoolId = user.schoolId.toInt(), schoolName = user.schoolName, studentGuid = user.userGuid, studentName = user.name))
    else -> PersonalInfoModel(parentData = ParentData(
            parentGuid = user.userGuid, parentName = user.name, phoneNumber = user.phoneNumber,
            studentUserInfoList = students.filter { it.userGuid in user.studentGuids }.map {
                StudentUserInfo(classGuid = it.classGuid, className = className(it), phoneNumber = it.phoneNumber,
                        schoolId = it.schoolId.toInt(), schoolName = it.schoolName, studentGuid = it.userGuid, studentName = it.name)
            }))
}

private fun Roster.className(student: Person): String = classes.find { it.guid == student.classGuid }?.name.orEmpty()
