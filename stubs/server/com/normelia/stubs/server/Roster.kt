// Stand-in for the school's REST server: the records it starts from (stubs/server/roster.json).
package com.normelia.stubs.server

import com.google.gson.Gson
import java.io.File

class School(val id: Long = 0)

class Department(val id: Long = 0, val name: String = "")

class Subject(val id: Long = 0, val name: String = "")

/** One lesson slot of the school day; half is "上午" or "下午". */
class Period(val section: Int = 0, val half: String = "", val startTime: String = "", val endTime: String = "")

class SubjectTeacher(val subjectId: Long = 0, val teacherGuid: String = "")

/**
 * A class; timetable maps a weekday ("周一") to the subject of each period in order ("" = no lesson),
 * the teacher of a lesson is the class's teacher of that subject.
 */
class SchoolClass(
        val id: Long = 0,
        val guid: String = "",
        val name: String = "",
        val deptId: Long = 0,
        val headTeacherGuid: String = "",
        val teachers: List<SubjectTeacher> = listOf(),
        val timetable: Map<String, List<String>> = mapOf()
)

/**
 * A teacher, student or parent (userType "老师", "学生", "家长"); classGuid is set for students,
 * guardian and studentGuids for parents, subject for teachers. The password is plaintext.
 */
class Person(
        val id: Long = 0,
        val userGuid: String = "",
        val loginName: String = "",
        val password: String = "",
        val name: String = "",
        val phoneNumber: String = "",
        val gender: String = "",
        val userType: String = "",
        val schoolId: Long = 0,
        val schoolName: String = "",
        val deptId: Long = 0,
        val deptName: String = "",
        val subject: String = "",
        val subjectId: Long = 0,
        val classGuid: String = "",
        val guardian: String = "",
        val studentGuids: List<String> = listOf()
)

class Roster(
        val school: School = School(),
        val departments: List<Department> = listOf(),
        val subjects: List<Subject> = listOf(),
        val teachers: List<Person> = listOf(),
        val classes: List<SchoolClass> = listOf(),
        val exams: List<Exam> = listOf(),
        val weekdays: List<String> = listOf(),
        val periods: List<Period> = listOf(),
        val students: List<Person> = listOf(),
        val parents: List<Person> = listOf(),
        /** The school's preset quick comments for corrections. */
        val comments: List<String> = listOf()
) {
    val users: List<Person> get() = teachers + students + parents

    fun user(userGuid: String): Person? = users.find { it.userGuid == userGuid }

    fun userByLogin(loginName: String): Person? = users.find { it.loginName == loginName }

    companion object {
        fun load(file: File): Roster = Gson().fromJson(file.readText(), Roster::class.java)
    }
}
