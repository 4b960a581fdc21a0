// Stand-in for the school's REST server: exam scores (api/achievement), seeded from the roster's exams;
// changes are told through NIM.
package com.normelia.stubs.server

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module.common.model.ScoreModel
import com.normelia.module_classes.model.ScoreRankModel
import com.normelia.module_classes.model.ScoreStateItem
import com.normelia.module_classes.model.ScoreStateModel
import com.normelia.module_classes.model.SubjectScore

/** One student's score of an exam, by subject name (in the order the subjects are shown). */
class StudentScore(val studentGuid: String = "", val subjects: Map<String, Double> = mapOf()) {
    val total: Double get() = subjects.values.sum()
}

/** An exam of a class, published by teacherGuid and shared with the teachers of sharedWith. */
class Exam(
        val id: Long = 0,
        val name: String = "",
        val classGuid: String = "",
        val teacherGuid: String = "",
        val sharedWith: List<String> = listOf(),
        val gmtCreate: String = "",
        val isShowRank: Int = 0,
        val scores: List<StudentScore> = listOf()
)

/** A teacher reminded these parents (those whose children had not looked yet) of an exam's score. */
internal class ScoreReminder(val examId: Long, val teacherGuid: String, val parentGuids: List<String>, val time: String)

internal fun SchoolServer.scoreApi() {
    get("api/achievement/teacher/list") {
        val teacherGuid = query("teacherGuid")
        val exams = store.roster.exams.filter { it.classGuid == query("classGuid") }.filter {
            if (query("tab") == "0") it.teacherGuid == teacherGuid else teacherGuid in it.sharedWith
        }
        page(exams.map { scoreModel(it) })
    }
    get("api/achievement/student/list") {
        val children = store.roster.studentsOf(me)
        val rows = store.roster.exams.filter { it.classGuid == query("classGuid") }.flatMap { exam ->
            exam.scores.filter { it.studentGuid in children }.map { exam to it.studentGuid }
        }.filter { (exam, student) -> query("tab") != "0" || student !in viewed(exam.id) }
        page(rows.map { (exam, student) -> scoreModel(exam).apply { studentGuid = student } })
    }
    get("api/achievement/teacher/stateList/{examId}") {
        val exam = exam(params.getValue("examId"))
        val (seen, notSeen) = exam.scores.partition { it.studentGuid in viewed(exam.id) }
        ScoreStateModel(notViewList = notSeen.map { stateItem(exam, it) }, viewList = seen.map { stateItem(exam, it) })
    }
    post("api/achievement/notify/parents/{examId}") {
        val exam = exam(params.getValue("examId"))
        val notSeen = exam.scores.map { it.studentGuid }.filter { it !in viewed(exam.id) }
        val parents = store.roster.parents.filter { p -> p.studentGuids.any { it in notSeen } }.map { it.userGuid }
        store.scoreReminders += ScoreReminder(exam.id, me.userGuid, parents, now())
        // each reminded parent gets the score's card for each child who has not looked
        for (student in notSeen) {
            for (parent in store.roster.parentsOf(student)) {
                sendCard(me.userGuid, parent.userGuid, SessionTypeEnum.P2P, CardType.SCORE, mapOf(
                        "id" to exam.id, "name" to exam.name, "studentGuid" to student, "subjectName" to scoreModel(exam).subjectName,
                        "teacherGuid" to exam.teacherGuid, "parentGuid" to parent.userGuid, "classGuid" to exam.classGuid,
                        "examTime" to examTime(exam), "untreated" to notSeen.size, "processed" to exam.scores.size - notSeen.size))
            }
        }
        null
    }
    get("api/achievement/detail/{examId}") {
        val exam = exam(params.getValue("examId"))
        val studentGuid = query("studentGuid")
        val score = exam.scores.find { it.studentGuid == studentGuid } ?: throw ApiError("暂无该学生成绩")
        if (me.userType != "老师") {
            if (studentGuid !in store.roster.studentsOf(me)) throw ApiError("无权查看该成绩")
            if (store.scoresViewed.getOrPut(exam.id) { HashSet() }.add(studentGuid)) {
                // the teachers' read counts changed
                notifyAccounts(listOf(exam.teacherGuid) + exam.sharedWith, ImType.SCORE) {
                    MsgDataModel(classGuid = exam.classGuid, state = ImState.STATUS_CHANGE, achievementMsgVO = scoreModel(exam))
                }
            }
        }
        ScoreRankModel(
                studentGuid = studentGuid, studentName = store.roster.user(studentGuid)?.name.orEmpty(),
                className = className(exam), id = exam.id.toInt(), isShowRank = exam.isShowRank,
                totalScore = format(score.total), totalRank = place(exam.scores.map { it.total }, score.total),
                subjectScoreList = score.subjects.map { (subject, value) ->
                    SubjectScore(place = place(exam.scores.mapNotNull { it.subjects[subject] }, value),
                            score = format(value), subjectDesc = subject)
                })
    }
}

/** The students whose scores the user may read: a student's own, a parent's children's. */
private fun Roster.studentsOf(user: Person): List<String> =
        if (user.userType == "学生") listOf(user.userGuid) else user.studentGuids

/** The exam's creation time ("yyyy-MM-dd HH:mm:ss" or a date) in ms; 0 if unreadable. */
private fun examTime(exam: Exam): Long = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").firstNotNullOfOrNull {
    runCatching { java.text.SimpleDateFormat(it, java.util.Locale.CHINA).parse(exam.gmtCreate)?.time }.getOrNull()
} ?: 0L

private fun Call.exam(id: String): Exam = store.roster.exams.find { it.id.toString() == id } ?: throw ApiError("成绩不存在")

private fun Call.viewed(examId: Long): Set<String> = store.scoresViewed[examId].orEmpty()

private fun Call.className(exam: Exam): String = store.roster.classes.find { it.guid == exam.classGuid }?.name.orEmpty()

private fun Call.scoreModel(exam: Exam) = ScoreModel(
        classGuid = exam.classGuid, className = className(exam), gmtCreate = exam.gmtCreate, id = exam.id,
        subjectName = exam.scores.flatMap { it.subjects.keys }.distinct().joinToString("、"),
        teacherGuid = exam.teacherGuid, teacherName = store.roster.user(exam.teacherGuid)?.name.orEmpty(),
        name = exam.name, totalCount = exam.scores.size, readCount = exam.scores.count { it.studentGuid in viewed(exam.id) })

private fun Call.stateItem(exam: Exam, score: StudentScore) = ScoreStateItem(
        classGuid = exam.classGuid, className = className(exam), studentGuid = score.studentGuid,
        studentName = store.roster.user(score.studentGuid)?.name.orEmpty(), totalScore = format(score.total))

/** The page of [rows] that pageIndex (from 1) and pageSize ask for (the roster lists exams newest first). */
private fun <T> Call.page(rows: List<T>): ListModel<T> {
    val index = query("pageIndex").toInt()
    val size = query("pageSize").toInt()
    val pages = (rows.size + size - 1) / size
    return ListModel(index, size, pages, rows.size, rows.drop((index - 1) * size).take(size))
}

/** 1 + how many scored higher; equal scores share a place. */
private fun place(all: List<Double>, value: Double): String = (all.count { it > value } + 1).toString()

/** 92.0 as "92", 92.5 as "92.5". */
private fun format(value: Double): String = if (value % 1 == 0.0) value.toLong().toString() else value.toString()
