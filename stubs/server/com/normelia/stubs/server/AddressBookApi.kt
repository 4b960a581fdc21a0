// Stand-in for the school's REST server: the organisation address book (api/addressBook).
package com.normelia.stubs.server

import com.normelia.module.common.model.AddressBookModel
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.UserListModel
import com.normelia.module.common.model.UserModel
import com.normelia.module.common.model.UserVO

internal fun SchoolServer.addressBookApi() {
    /** Department 0 is the school: its rows are the departments; a department's rows are its teachers. */
    get("api/addressBook/list") {
        val deptId = query("deptId").toLong()
        val roster = store.roster
        if (deptId == 0L) roster.departments.map { ContactsDeptUser(it.id, it.name, 0) }
        else roster.teachers.filter { it.deptId == deptId }
                .map { ContactsDeptUser(it.deptId, it.deptName, 1, it.name, it.userGuid) }
    }
    /** The people the caller may gather in a team: the parents of the caller's classes and the school's staff, not the caller. */
    get("api/addressBook/userList") {
        val roster = store.roster
        val students = roster.classesOf(me).flatMap { c -> roster.students.filter { it.classGuid == c.guid } }.map { it.userGuid }
        val parents = roster.parents.filter { p -> p.userGuid != me.userGuid && p.studentGuids.any { it in students } }
        val teachers = roster.teachers.filter { it.userGuid != me.userGuid }
        UserListModel(parents.map { UserVO(it.userGuid, it.name, it.name) }, teachers.map { UserVO(it.userGuid, it.name, it.name) })
    }
}

/** A class's address book: its parents, teachers (head teacher first) and students. */
internal fun SchoolServer.classAddressBookApi() {
    get("api/addressBook/parentList") {
        val students = store.roster.students.filter { it.classGuid == query("classGuid") }.map { it.userGuid }
        store.roster.parents.filter { p -> p.studentGuids.any { it in students } }.map { AddressBookModel(it.userGuid, it.name) }
    }
    get("api/addressBook/teacherList") {
        val c = store.roster.classes.find { it.guid == query("classGuid") } ?: throw ApiError("班级不存在")
        (listOf(c.headTeacherGuid) + c.teachers.map { it.teacherGuid }).distinct()
                .mapNotNull { store.roster.user(it) }.map { AddressBookModel(it.userGuid, it.name) }
    }
    get("api/addressBook/studentList") {
        store.roster.students.filter { it.classGuid == query("classGuid") }.map { AddressBookModel(it.userGuid, it.name) }
    }
}

/** People search: everyone whose name holds the key word, but those who turned search off (api/addressBook/updateUserInfo). */
internal fun SchoolServer.userSearchApi() {
    get("api/addressBook/listUserInfo") {
        val keyWord = query("keyWord")
        val pageIndex = query("pageIndex").toInt()
        val pageSize = query("pageSize").toInt()
        val found = store.roster.users.filter { keyWord in it.name && store.search[it.userGuid] != 0 }
        val pages = (found.size + pageSize - 1) / pageSize
        ListModel(pageIndex, pageSize, pages, found.size,
                found.drop((pageIndex - 1) * pageSize).take(pageSize).map { UserModel(it.name, it.userGuid, it.loginName) })
    }
}
