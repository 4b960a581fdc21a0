// Stand-in for the school's REST server: subjects, the members of a class group, its teachers, and
// the helpers the homework, notice and leave parts share (recipients, paging, attachments).
package com.normelia.stubs.server

import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.ListModel
import com.normelia.module_classes.model.DTO
import com.normelia.module_classes.model.GroupMemberModel
import com.normelia.module_classes.model.SubjectModel
import com.normelia.module_classes.params.ParamFile

internal fun SchoolServer.groupApi() {
    get("api/class/subject/list") {
        if (query("schoolId").toLong() != store.roster.school.id) emptyList()
        else store.roster.subjects.map { SubjectModel(it.name, it.id) }
    }
    get("api/group/listGroupMember") {
        val c = store.roster.schoolClass(query("classGuid"))
        GroupMemberModel(parentDTO = store.roster.parentsOf(c).map { DTO(it.userGuid, it.name) },
                studentDTO = store.roster.studentsOf(c).map { DTO(it.userGuid, it.name) })
    }
}

internal fun Roster.schoolClass(guid: String): SchoolClass = classes.find { it.guid == guid } ?: throw ApiError("班级不存在")

internal fun Roster.studentsOf(c: SchoolClass): List<Person> = students.filter { it.classGuid == c.guid }

internal fun Roster.parentsOf(c: SchoolClass): List<Person> {
    val children = studentsOf(c).map { it.userGuid }
    return parents.filter { p -> p.studentGuids.any { it in children } }
}

/** The head teacher first, then the subject teachers. */
internal fun Roster.teachersOf(c: SchoolClass): List<Person> =
        (listOf(c.headTeacherGuid) + c.teachers.map { it.teacherGuid }).distinct().mapNotNull { user(it) }

/** Who a post reaches: all students (parents) of the class when the flag is 1, else the chosen ones of the class. */
internal fun Roster.recipients(c: SchoolClass, allStudents: Int, studentGuids: List<String>,
                               allParents: Int, parentGuids: List<String>): List<Person> =
        studentsOf(c).filter { allStudents == 1 || it.userGuid in studentGuids } +
                parentsOf(c).filter { allParents == 1 || it.userGuid in parentGuids }

/** The recipients as the lists show them, as the publish screens word it ("全部学生, 3名家长"). */
internal fun sendObject(allStudents: Int, students: Int, allParents: Int, parents: Int): String = listOfNotNull(
        if (allStudents == 1) "全部学生" else if (students > 0) "${students}名学生" else null,
        if (allParents == 1) "全部家长" else if (parents > 0) "${parents}名家长" else null
).joinToString()

/** One page (1-based) of [list]; page size 0 means all. */
internal fun <T> page(list: List<T>, pageIndex: Int, pageSize: Int): ListModel<T> {
    if (pageSize <= 0) return ListModel(1, list.size, 1, list.size, list)
    val pages = (list.size + pageSize - 1) / pageSize
    val rows = list.drop((pageIndex - 1).coerceAtLeast(0) * pageSize).take(pageSize)
    return ListModel(pageIndex, pageSize, pages, list.size, rows)
}

internal fun <T> Call.page(list: List<T>, indexName: String = "pageIndex"): ListModel<T> =
        page(list, query[indexName]?.toIntOrNull() ?: 1, query["pageSize"]?.toIntOrNull() ?: 0)

/** An attachment as sent (its path is the uploaded URL), with its type from the upload. */
internal fun Call.fileUrl(file: ParamFile): FileUrl {
    val stored = store.files[file.guid]?.model
    return FileUrl(fileGuid = file.guid, fileType = stored?.fileType.orEmpty(), name = file.name.ifEmpty { stored?.name.orEmpty() },
            url = file.path.ifEmpty { stored?.path.orEmpty() }, firstImage = file.firstImage, audioDuration = file.audioDuration)
}
