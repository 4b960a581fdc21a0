// Stand-in for the school's REST server: leave requests, their signatures and approvals (api/exgence);
// changes are told through NIM.
package com.normelia.stubs.server

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module_classes.model.AttachFile
import com.normelia.module_classes.model.Leave
import com.normelia.module_classes.model.LeaveModel
import com.normelia.module_classes.model.LeavePersonModel
import com.normelia.module_classes.model.LeaveScheduleModel
import com.normelia.module_classes.model.ParentData
import com.normelia.module_classes.model.Record
import com.normelia.module_classes.model.Teacher
import com.normelia.module_classes.params.ParamsApproveLeave
import com.normelia.module_classes.params.ParamsLeave
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A leave request: "待签字" (a student's, until the guardian signs) → "待审批" (a parent's starts
 * here) → "审批通过" or "审批不通过" (the first approver's decision, or the guardian's refusal).
 */
internal class LeaveRequest(val id: Long, val applicant: Person, val leavePerson: Person, val schoolClass: SchoolClass,
                            val params: ParamsLeave, val applyTime: String, val attachments: List<AttachFile>) {
    var status = if (applicant.userType == "学生") "待签字" else "待审批"
    var parentFile = AttachFile()
    /** One per approver (auditType 0), then the guardian's refusal (auditType 2). */
    val records = ArrayList<Record>()
}

internal class LeaveStore {
    var nextId = 1L
    val leaves = ArrayList<LeaveRequest>()

    fun leave(id: Long) = leaves.find { it.id == id } ?: throw ApiError("请假记录不存在")
}

internal fun SchoolServer.leaveApi() {
    get("api/exgence/leaveAndParentList") {
        val c = store.roster.schoolClass(query("classGuid"))
        val people = if (me.userType == "学生") listOf(me)
        else store.roster.students.filter { it.userGuid in me.studentGuids && it.classGuid == c.guid }
        LeavePersonModel(
                leaveList = people.map { s ->
                    Leave(classGuid = c.guid, className = c.name, guid = s.userGuid, name = s.name, gender = s.gender,
                            phoneNumber = s.phoneNumber, schoolId = s.schoolId.toInt(), schoolName = s.schoolName,
                            parentData = store.roster.parents.filter { s.userGuid in it.studentGuids }.map {
                                ParentData(gender = it.gender, guardian = it.guardian, guid = it.userGuid, loginName = it.loginName,
                                        name = it.name, phoneNumber = it.phoneNumber)
                            })
                },
                teacherList = store.roster.teachersOf(c).map {
                    Teacher(className = c.name, deptName = it.deptName, gender = it.gender, guid = it.userGuid,
                            headTeacher = if (it.userGuid == c.headTeacherGuid) 1 else 0, name = it.name,
                            phoneNumber = it.phoneNumber, schoolId = it.schoolId.toInt(), schoolName = it.schoolName, subject = it.subject)
                })
    }
    get("api/exgence/listTeacher") {
        val c = store.roster.schoolClass(query("classGuid"))
        page(store.roster.lessonTeachers(c, query("startTime"), query("endTime"))
                .map { LeaveScheduleModel(it.userGuid, it.name) }).list
    }
    post("api/exgence/saveList") {
        val body = body(ParamsLeave::class.java)
        val person = if (me.userType == "学生") me
        else store.roster.students.find { it.userGuid == body.leaveGuid && it.userGuid in me.studentGuids } ?: throw ApiError("请选择请假人")
        val id = leaves.nextId++
        val time = now()
        val leave = LeaveRequest(id, me, person, store.roster.schoolClass(person.classGuid), body, time,
                guids(body.fileIds).mapNotNull { store.files[it]?.model }.mapIndexed { i, f ->
                    AttachFile(createTime = time, exgenceId = id.toInt(), fileGuid = f.guid, fileName = f.name, id = i + 1, path = f.path, gmtCreate = time)
                })
        if (me.userType == "家长") sign(leave, me, body.parentFileId)
        guids(body.approverIds).mapNotNull { store.roster.user(it) }.forEachIndexed { i, t ->
            leave.records += Record(applyTime = time, approverId = t.userGuid, approverName = t.name, auditStatus = "待审批",
                    auditType = 0, exgenceId = id.toInt(), guid = newGuid(), sort = i + 1)
        }
        leaves.leaves += leave
        tell(leave, ImState.CREATE)
        for (approver in leave.records.map { it.approverId }.distinct()) {
            sendCard(me.userGuid, approver, SessionTypeEnum.P2P, CardType.LEAVE, mapOf(
                    "id" to leave.id, "leaveName" to person.name, "content" to body.content,
                    "fileUrls" to gson.toJson(leave.attachments.map { mapOf("fileName" to it.fileName, "fileUrl" to it.path) })))
        }
        null
    }
    get("api/exgence/pageAllExgence") { page(visible().map { model(it) }, "pageNum") }
    for (path in listOf("api/exgence/listWaitApprove", "api/exgence/listApprove")) {
        get(path) { page(visible().filter { it.status == query("auditStatus") }.map { model(it) }, "pageNum") }
    }
    get("api/exgence/findOne") { model(leaves.leave(query("id").toLong())) }
    put("api/exgence/reviewLeave") {
        val body = body(ParamsApproveLeave::class.java)
        val leave = leaves.leave(body.exgenceId)
        when (myStep(leave)) {
            "待签字" -> when (body.auditStatus) {
                "待审批" -> sign(leave, me, body.fileGuid)
                "审批不通过" -> leave.records += Record(approverId = me.userGuid, approverName = me.name, auditStatus = "审批不通过",
                        auditType = 2, examineTime = now(), exgenceId = leave.id.toInt(), guid = newGuid(), suggest = body.suggest)
                else -> throw ApiError("审批状态错误")
            }
            "待审批" -> {
                if (body.auditStatus != "审批通过" && body.auditStatus != "审批不通过") throw ApiError("审批状态错误")
                leave.records.first { it.approverId == me.userGuid && it.auditStatus == "待审批" }.apply {
                    auditStatus = body.auditStatus
                    examineTime = now()
                    suggest = body.suggest
                }
            }
            else -> throw ApiError("当前无需您审批")
        }
        leave.status = body.auditStatus
        tell(leave, ImState.STATUS_CHANGE)
        null
    }
}

private val Call.leaves: LeaveStore get() = store.leaves

/** Tells everybody concerned (applicant, the one on leave and their parents, approvers, copied teachers) of a change. */
private fun Call.tell(leave: LeaveRequest, state: String) {
    val accounts = listOf(leave.applicant.userGuid, leave.leavePerson.userGuid) +
            store.roster.parentsOf(leave.leavePerson.userGuid).map { it.userGuid } +
            leave.records.map { it.approverId } + guids(leave.params.transmittersIds)
    notifyAccounts(accounts, ImType.LEAVE) { MsgDataModel(classGuid = leave.schoolClass.guid, state = state) }
}

private fun guids(csv: String) = csv.split(',').map { it.trim() }.filter { it.isNotEmpty() }

/** The guardian's signature (an uploaded image) moves the request on to the approvers. */
private fun Call.sign(leave: LeaveRequest, parent: Person, fileGuid: String) {
    val file = store.files[fileGuid]?.model ?: throw ApiError("请先签字")
    leave.parentFile = AttachFile(createTime = now(), exgenceId = leave.id.toInt(), fileGuid = file.guid, fileName = file.name,
            id = 1, isParentFile = 1, parentGuid = parent.userGuid, parentName = parent.name, path = file.path, gmtCreate = now())
}

/**
 * A student sees their own requests, a parent their children's, a teacher the class's; within
 * the class asked for.
 */
private fun Call.visible(): List<LeaveRequest> = leaves.leaves.filter {
    it.schoolClass.guid == query("classGuid") && when (me.userType) {
        "学生" -> it.leavePerson.userGuid == me.userGuid
        "家长" -> it.leavePerson.userGuid in me.studentGuids
        else -> true
    }
}.reversed()

/** What the caller has to do: the guardian sign a "待签字" request, an approver decide a "待审批" one; "" else. */
private fun Call.myStep(leave: LeaveRequest): String = when {
    leave.status == "待签字" && me.userType == "家长" && leave.leavePerson.userGuid in me.studentGuids &&
            (leave.params.parentGuid.isEmpty() || leave.params.parentGuid == me.userGuid) -> "待签字"
    leave.status == "待审批" && leave.records.any { it.approverId == me.userGuid && it.auditStatus == "待审批" } -> "待审批"
    else -> ""
}

private fun Call.model(leave: LeaveRequest): LeaveModel {
    val p = leave.params
    val approvers = guids(p.approverIds).mapNotNull { store.roster.user(it) }
    val transmitters = guids(p.transmittersIds).mapNotNull { store.roster.user(it) }
    return LeaveModel(
            applicantClassId = leave.schoolClass.guid, applicantClassName = leave.schoolClass.name,
            applicantId = leave.applicant.id.toInt(), applicantName = leave.applicant.name, applyTime = leave.applyTime,
            appproverNames = approvers.joinToString(",") { it.name }, approverIds = p.approverIds, auditStatus = leave.status,
            content = p.content, endTime = p.endTime, userAuditStatus = myStep(leave), exgenceAttachFiles = leave.attachments,
            exgenceParentFiles = leave.parentFile, exgenceRecords = leave.records, fileIds = p.fileIds, gmtCreate = leave.applyTime,
            id = leave.id, leaveDay = p.leaveDay, leaveEndTime = p.endTime, leaveGuid = leave.leavePerson.userGuid,
            leaveName = leave.leavePerson.name, leaveStartTime = p.startTime, parentFileId = leave.parentFile.fileGuid,
            parentGuid = p.parentGuid, startTime = p.startTime, transmittersIds = p.transmittersIds,
            transmittersNames = transmitters.joinToString(",") { it.name })
}

/** The teachers who teach the class between two half-days ("yyyy-MM-dd 上午|下午"), by the timetable. */
private fun Roster.lessonTeachers(c: SchoolClass, start: String, end: String): List<Person> {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    val day = Calendar.getInstance().apply { time = format.parse(start.substringBefore(' ')) ?: throw ApiError("开始时间错误") }
    val last = format.parse(end.substringBefore(' ')) ?: throw ApiError("结束时间错误")
    val weekNames = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    val guids = LinkedHashSet<String>()
    while (!day.time.after(last)) {
        val halves = listOf("上午", "下午").filter { half ->
            !(format.format(day.time) == start.substringBefore(' ') && half == "上午" && start.endsWith("下午")) &&
                    !(day.time == last && half == "下午" && end.endsWith("上午"))
        }
        c.timetable[weekNames[day.get(Calendar.DAY_OF_WEEK) - 1]].orEmpty().forEachIndexed { i, subject ->
            if (periods.getOrNull(i)?.half in halves) {
                val subjectId = subjects.find { it.name == subject }?.id
                c.teachers.find { it.subjectId == subjectId }?.let { guids += it.teacherGuid }
            }
        }
        day.add(Calendar.DAY_OF_MONTH, 1)
    }
    return guids.mapNotNull { user(it) }
}
