// Stand-in for the school's REST server: what it registers in the NIM cloud (NimCloud) at start, as
// the real server does through NIM's server API: every user, and each class as a team.
package com.normelia.stubs.server

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_im.uikit.business.session.model.UserExt

/** The NIM token: what LoginViewModel signs in with. */
internal val Person.imToken: String get() = phoneNumber.ifBlank { loginName }

internal fun Roster.registerInNim() {
    for (user in users) {
        val gender = when (user.gender) { "男" -> GenderEnum.MALE; "女" -> GenderEnum.FEMALE; else -> GenderEnum.UNKNOWN }
        NimCloud.registerUser(user.userGuid, user.imToken, user.name, "", gson.toJson(UserExt(user.userType)), gender)
    }
    for (c in classes) {
        val teachers = (listOf(c.headTeacherGuid) + c.teachers.map { it.teacherGuid }).distinct()
        val students = students.filter { it.classGuid == c.guid }.map { it.userGuid }
        val parents = parents.filter { p -> p.studentGuids.any { it in students } }.map { it.userGuid }
        // a class team is the class's home-school group
        NimCloud.registerTeam(c.guid, c.name, teachers + students + parents,
                gson.toJson(ExtServer(classGuid = c.guid, type = "家长")))
    }
}
