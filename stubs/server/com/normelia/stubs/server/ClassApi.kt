// Stand-in for the school's REST server: the classes of a user (api/class).
package com.normelia.stubs.server

import com.normelia.module.common.model.ClassModel
import com.normelia.module.common.model.ListModel

internal fun SchoolServer.classApi() {
    get("api/class/list") {
        val user = store.roster.user(query("guid")) ?: throw ApiError("用户不存在")
        val classes = store.roster.classesOf(user).map { ClassModel(guid = it.guid, name = it.name) }
        ListModel(1, classes.size, 1, classes.size, classes)
    }
}

/** A teacher's classes are those they head or teach, a student's their own, a parent's their children's. */
internal fun Roster.classesOf(user: Person): List<SchoolClass> = when (user.userType) {
    "老师" -> classes.filter { c -> c.headTeacherGuid == user.userGuid || c.teachers.any { it.teacherGuid == user.userGuid } }
    "学生" -> classes.filter { it.guid == user.classGuid }
    else -> user.studentGuids.mapNotNull { guid -> students.find { it.userGuid == guid } }
            .flatMap { child -> classes.filter { it.guid == child.classGuid } }.distinct()
}
