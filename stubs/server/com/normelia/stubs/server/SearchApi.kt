// Stand-in for the school's REST server: the global search (api/search/list, api/exgence/pageAllExgenceByKeyword,
// api/addressBook/search) over the stored homework, notices, leave requests and scores and the roster's teachers.
package com.normelia.stubs.server

import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.model.GlobalSearchModel

/** Each search finds, newest first, what the caller may open whose title or text holds the keyword. */
internal fun SchoolServer.searchApi() {
    /** The school's teachers whose name or department holds the key word. */
    get("api/addressBook/search") {
        val keyWord = query("keyWord")
        store.roster.teachers.filter { keyWord in it.name || keyWord in it.deptName }
                .map { ContactsDeptUser(it.deptId, it.deptName, 1, it.name, it.userGuid) }
    }
    get("api/search/list/homework") {
        val keyword = query("keyword")
        page(store.homework.homeworks.filter { h ->
            (h.teacher.userGuid == me.userGuid || h.recipients.any { it.userGuid == me.userGuid }) &&
                    (keyword in h.params.title || keyword in h.params.content)
        }.reversed().map { GlobalSearchModel(it.id, it.schoolClass.guid, title = it.params.title, className = it.schoolClass.name) })
    }
    get("api/search/list/notify") {
        val keyword = query("keyword")
        page(store.notices.notices.filter { n ->
            (n.teacher.userGuid == me.userGuid || n.recipients.any { it.userGuid == me.userGuid }) &&
                    (keyword in n.params.title || keyword in n.params.content)
        }.reversed().map { GlobalSearchModel(it.id, it.classGuid, title = it.params.title, className = it.className) })
    }
    /** A teacher finds the exams they published or were shared; a student or parent one row per own child scored. */
    get("api/search/list/achievement") {
        val keyword = query("keyword")
        val children = if (me.userType == "学生") listOf(me.userGuid) else me.studentGuids
        val rows = store.roster.exams.filter { keyword in it.name }.flatMap { exam ->
            val className = store.roster.classes.find { it.guid == exam.classGuid }?.name.orEmpty()
            if (me.userType == "老师") {
                if (exam.teacherGuid == me.userGuid || me.userGuid in exam.sharedWith)
                    listOf(GlobalSearchModel(exam.id, exam.classGuid, title = exam.name, className = className)) else listOf()
            } else exam.scores.filter { it.studentGuid in children }.map {
                GlobalSearchModel(exam.id, exam.classGuid, it.studentGuid, exam.name, className)
            }
        }
        page(rows)
    }
    /** A student finds their own requests, a parent their children's, a teacher those of the classes they teach. */
    get("api/exgence/pageAllExgenceByKeyword") {
        val keyword = query("keyword")
        val classes = store.roster.classesOf(me).map { it.guid }
        page(store.leaves.leaves.filter { l ->
            when (me.userType) {
                "学生" -> l.leavePerson.userGuid == me.userGuid
                "家长" -> l.leavePerson.userGuid in me.studentGuids
                else -> l.schoolClass.guid in classes
            } && (keyword in l.leavePerson.name || keyword in l.params.content)
        }.reversed().map {
            GlobalSearchModel(it.id, it.schoolClass.guid, it.leavePerson.userGuid, "${it.leavePerson.name}的请假：${it.params.content}", it.schoolClass.name)
        }, "pageNum")
    }
}
