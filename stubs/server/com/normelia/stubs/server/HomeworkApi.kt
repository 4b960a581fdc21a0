// Stand-in for the school's REST server: homework, hand-ins (feedBacks), corrections, quick comments,
// the excellent list and the hand-in history (api/home/work, api/comment); changes are told through NIM.
package com.normelia.stubs.server

import com.normelia.module.common.model.FileUrl
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module_classes.model.CommentModel
import com.normelia.module_classes.model.CorrectModel
import com.normelia.module_classes.model.GoodHomeworkModel
import com.normelia.module_classes.model.HomeworkStateItem
import com.normelia.module_classes.model.HomeworkStateListModel
import com.normelia.module_classes.model.HomeworkSubmitModel
import com.normelia.module_classes.model.PersonalHomeworkModel
import com.normelia.module_classes.params.ParamsComment
import com.normelia.module_classes.params.ParamsCorrectHomework
import com.normelia.module_classes.params.ParamsPublishHomework
import java.text.SimpleDateFormat
import java.util.Locale

internal class Homework(val id: Long, val teacher: Person, val schoolClass: SchoolClass, val sendTime: String,
                        var params: ParamsPublishHomework, var recipients: List<Person>) {
    /** Recipients who have opened it. */
    val viewed = HashSet<String>()
    /** The serverId of its card in the class team. */
    var cardMsgId = 0L
}

/** A correction; a repulse one sends the hand-in back. */
internal class Correction(val model: CorrectModel, val repulse: Boolean)

/** One hand-in; resubmit when it answers a send-back. */
internal class FeedBack(val id: Long, val homework: Homework, val user: Person, val content: String,
                        val files: List<FileUrl>, val audios: List<FileUrl>, val time: String, val resubmit: Boolean) {
    val corrections = ArrayList<Correction>()

    /** A HomeworkState text. */
    val state: String get() = corrections.lastOrNull()?.let { if (it.repulse) "未订正" else "已批" } ?: if (resubmit) "已订正" else "待批"

    val excellent: Boolean get() = corrections.lastOrNull()?.let { !it.repulse && it.model.isExcellent == 1 } ?: false
}

/** A quick comment; owner null for the school's presets. */
internal class Comment(val id: Long, val description: String, val owner: String?)

internal class HomeworkStore(roster: Roster) {
    var nextId = 1L
    val homeworks = ArrayList<Homework>()
    val feedBacks = ArrayList<FeedBack>()
    val comments = roster.comments.mapTo(ArrayList()) { Comment(nextId++, it, null) }

    fun homework(id: Long) = homeworks.find { it.id == id } ?: throw ApiError("作业不存在")

    /** [acctGuid]'s hand-ins of [homework], oldest first. */
    fun feedBacks(homework: Homework, acctGuid: String) = feedBacks.filter { it.homework === homework && it.user.userGuid == acctGuid }

    fun latest(homework: Homework, acctGuid: String) = feedBacks(homework, acctGuid).lastOrNull()

    fun correction(id: Long): Pair<FeedBack, Correction> = feedBacks.firstNotNullOfOrNull { f ->
        f.corrections.find { it.model.id == id }?.let { f to it }
    } ?: throw ApiError("批改不存在")
}

internal fun SchoolServer.homeworkApi() {
    get("api/home/work/list") {
        val teacherGuid = query["teacherGuid"]
        page(hw.homeworks.filter { it.schoolClass.guid == query("classGuid") && (teacherGuid == null || it.teacher.userGuid == teacherGuid) }
                .reversed().map { model(it) })
    }
    get("api/home/work/feedBack/queryHomeSchoolWorkList") {
        val mine = hw.homeworks.filter { h -> h.recipients.any { it.userGuid == me.userGuid } }.reversed().map { model(it) }
        page(if (query("tab") == "1") mine.filter { it.submit && (if (it.isOnline == 1) it.isOperation else it.id !in viewedIds()) } else mine)
    }
    get("api/home/work/get/{homeWorkId}") {
        val h = hw.homework(params.getValue("homeWorkId").toLong())
        if (h.recipients.any { it.userGuid == me.userGuid }) h.viewed += me.userGuid
        model(h)
    }
    get("api/home/work/listState") {
        val h = hw.homework(query("homeWorkId").toLong())
        val rows = h.recipients.map { it to hw.latest(h, it.userGuid) }
        fun items(filter: (Person, FeedBack?) -> Boolean) = rows.filter { (p, f) -> filter(p, f) }.map { (p, f) ->
            HomeworkStateItem(p.userGuid, h.schoolClass.name, f?.corrections?.lastOrNull()?.model?.correctTime.orEmpty(),
                    h.id, p.name, f?.time.orEmpty(), f?.state ?: "未交")
        }
        HomeworkStateListModel(
                approvedList = items { _, f -> f?.state == "已批" }, awaitList = items { _, f -> f?.state == "待批" },
                notViewList = items { p, _ -> p.userGuid !in h.viewed }, repulseList = items { _, f -> f?.state == "未订正" || f?.state == "已订正" },
                unpaidList = items { _, f -> f == null }, viewList = items { p, _ -> p.userGuid in h.viewed })
    }
    post("api/home/work/publish") {
        val body = body(ParamsPublishHomework::class.java)
        val c = store.roster.schoolClass(body.classGuid)
        val h = Homework(hw.nextId++, me, c, now(), body, recipients(c, body))
        hw.homeworks += h
        tell(h, ImState.CREATE)
        h.cardMsgId = sendCard(me.userGuid, c.guid, SessionTypeEnum.Team, CardType.HOMEWORK, card(h))
        null
    }
    put("api/home/work/update/{homeWorkId}") {
        val h = ownHomework()
        h.params = body(ParamsPublishHomework::class.java)
        h.recipients = recipients(h.schoolClass, h.params)
        tell(h, ImState.UPDATE)
        null
    }
    delete("api/home/work/delete/{homeWorkId}") {
        val h = ownHomework()
        hw.homeworks.remove(h)
        hw.feedBacks.removeAll { it.homework === h }
        tell(h, ImState.DELETE)
        null
    }
    get("api/home/work/feedBack/getNewSubmitFeedBackAndCorrect") {
        val h = hw.homework(query("homeWorkId").toLong())
        val user = store.roster.user(query("acctGuid")) ?: throw ApiError("用户不存在")
        val all = hw.feedBacks(h, user.userGuid)
        all.lastOrNull()?.let { personal(it).apply { flag = all.size > 1 } }
                ?: PersonalHomeworkModel(acctGuid = user.userGuid, homeWorkId = h.id, isLoginBy = h.teacher.userGuid == me.userGuid,
                        state = "未交", title = h.params.title, userName = user.name)
    }
    get("api/home/work/feedBack/getSubmitFeedBackHistoryListAndCorrect") {
        val h = hw.homework(query("homeWorkId").toLong())
        page(hw.feedBacks(h, query("acctGuid")).reversed().map { personal(it) })
    }
    post("api/home/work/feedBack/submit") {
        val body = body(HomeworkSubmitModel::class.java)
        val h = hw.homework(body.homeWorkId)
        if (h.recipients.none { it.userGuid == me.userGuid }) throw ApiError("这份作业不是布置给你的")
        val resubmit = hw.latest(h, me.userGuid)?.state.let { it == "未订正" || it == "已订正" }
        hw.feedBacks += FeedBack(hw.nextId++, h, me, body.content, body.attachFileDTOList.map { fileUrl(it) },
                body.audioList.map { fileUrl(it) }, now(), resubmit)
        tell(h, ImState.STATUS_CHANGE, listOf(me.userGuid))
        val handed = h.recipients.count { hw.latest(h, it.userGuid) != null }
        cardCounts(h.teacher.userGuid, h.cardMsgId, handed, h.recipients.size - handed)
        null
    }
    get("api/home/work/feedBack/queryExcellentHomeworkList") {
        val h = hw.homework(query("homeWorkId").toLong())
        page(h.recipients.mapNotNull { hw.latest(h, it.userGuid) }.filter { it.excellent }.map {
            GoodHomeworkModel(it.user.userGuid, h.schoolClass.name, h.id.toString(), it.user.userGuid, it.user.name, h.params.title, it.user.name)
        })
    }
    get("api/comment/list") {
        val teacherGuid = query("teacherGuid")
        hw.comments.filter { it.owner == null || it.owner == teacherGuid }
                .map { CommentModel(it.id, it.description, operation = it.owner == me.userGuid, canDel = it.owner == me.userGuid) }
    }
    post("api/comment/add") {
        val comment = Comment(hw.nextId++, body(ParamsComment::class.java).description, me.userGuid)
        hw.comments += comment
        CommentModel(comment.id, comment.description, operation = true, canDel = true)
    }
    post("api/comment/delete/{id}") {
        val id = params.getValue("id").toLong()
        if (!hw.comments.removeIf { it.id == id && it.owner == me.userGuid }) throw ApiError("只能删除自己的评语")
        null
    }
    post("api/home/work/correct/submit") { correct(false) }
    post("api/home/work/correct/repulse") { correct(true) }
    put("api/home/work/correct/update/{correctId}") {
        val model = hw.correction(params.getValue("correctId").toLong()).second.model
        val body = body(ParamsCorrectHomework::class.java)
        model.comment = body.comment
        model.fileUrls = body.fileList.map { fileUrl(it) }
        model.audioUrls = body.audioList.map { fileUrl(it) }
        model.grade = body.grade
        model.isExcellent = body.isExcellent
        val feedBack = hw.correction(params.getValue("correctId").toLong()).first
        tell(feedBack.homework, ImState.STATUS_CHANGE, listOf(feedBack.user.userGuid))
        null
    }
    delete("api/home/work/correct/delete/{correctId}") {
        val (feedBack, correction) = hw.correction(params.getValue("correctId").toLong())
        feedBack.corrections.remove(correction)
        tell(feedBack.homework, ImState.STATUS_CHANGE, listOf(feedBack.user.userGuid))
        null
    }
}

private val Call.hw: HomeworkStore get() = store.homework

private fun Call.recipients(c: SchoolClass, p: ParamsPublishHomework) =
        store.roster.recipients(c, p.isSelectStudents, p.studentGuids, p.isSelectParents, p.parentGuids)

private fun Call.ownHomework(): Homework = hw.homework(params.getValue("homeWorkId").toLong())
        .takeIf { it.teacher.userGuid == me.userGuid } ?: throw ApiError("只能修改自己布置的作业")

private fun Call.viewedIds(): Set<Long> = hw.homeworks.filter { me.userGuid in it.viewed }.map { it.id }.toSet()

/** Open for hand-ins until its end time ("yyyy-MM-dd HH:mm"; none = no end). */
private fun Homework.open(): Boolean = params.endTime.isBlank() ||
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(params.endTime)!!.time >= System.currentTimeMillis()

/**
 * Tells the homework's author and [accounts] (all its recipients unless given) of a change
 * ([ImState]), each with the homework as they see it.
 */
private fun Call.tell(h: Homework, state: String, accounts: List<String> = h.recipients.map { it.userGuid }) =
        notifyAccounts(accounts + h.teacher.userGuid, ImType.HOMEWORK) { account ->
            MsgDataModel(classGuid = h.schoolClass.guid, state = state, deleteId = if (state == ImState.DELETE) h.id else 0,
                    homeWorkVO = model(h, store.roster.user(account) ?: me))
        }

/** The homework card's data (HomeworkAttachment's keys). */
private fun Call.card(h: Homework): Map<String, Any?> = mapOf(
        "id" to h.id, "isOnline" to h.params.isOnline, "subject" to h.params.subject, "title" to h.params.title,
        "content" to h.params.content, "fileUrls" to gson.toJson(h.params.fileList.map { fileUrl(it) }),
        "audioUrls" to gson.toJson(h.params.audioList.map { fileUrl(it) }), "classGuid" to h.schoolClass.guid,
        "acctGuid" to h.teacher.userGuid, "untreated" to h.recipients.size, "processed" to 0)

/** The homework as [viewer] sees it: a teacher may operate their own, a recipient what is still to hand in. */
private fun Call.model(h: Homework, viewer: Person = me): HomeworkModel {
    val p = h.params
    val latest = h.recipients.mapNotNull { hw.latest(h, it.userGuid) }
    val mine = hw.latest(h, viewer.userGuid)
    val operation = if (viewer.userType == "老师") h.teacher.userGuid == viewer.userGuid
    else p.isOnline == 1 && h.open() && (mine == null || mine.state == "未订正")
    return HomeworkModel(
            className = h.schoolClass.name, content = p.content, fileUrls = p.fileList.map { fileUrl(it) },
            audioUrls = p.audioList.map { fileUrl(it) }, id = h.id, isOnline = p.isOnline,
            sendObject = sendObject(p.isSelectStudents, h.recipients.count { it.userType == "学生" },
                    p.isSelectParents, h.recipients.count { it.userType == "家长" }),
            sendTime = h.sendTime, subject = p.subject, submitCount = latest.size, teacherName = h.teacher.name, title = p.title,
            totalCount = h.recipients.size, isOperation = operation, isSelectParents = p.isSelectParents,
            isSelectStudents = p.isSelectStudents, parentGuids = p.parentGuids, studentGuids = p.studentGuids,
            goodHomeWorkCount = latest.count { it.excellent }, submit = h.open(), startTime = p.startTime, endTime = p.endTime,
            subjectId = p.subjectId)
}

private fun Call.personal(f: FeedBack): PersonalHomeworkModel {
    val last = f.corrections.lastOrNull()?.model
    return PersonalHomeworkModel(
            acctGuid = f.user.userGuid, attachFileVOList = f.files, audioList = f.audios, content = f.content,
            correctList = f.corrections.map { it.model }, feedBackId = f.id, gmtModified = f.time, grade = last?.grade ?: 0,
            homeWorkId = f.homework.id, isExcellent = if (f.excellent) 1 else 0, isLoginBy = f.homework.teacher.userGuid == me.userGuid,
            lastState = if (f.resubmit) "订正" else "提交", state = f.state, title = f.homework.params.title, userName = f.user.name)
}

private fun Call.correct(repulse: Boolean): Any? {
    val body = body(ParamsCorrectHomework::class.java)
    val h = hw.homework(body.homeWorkId)
    val feedBack = hw.feedBacks.find { it.id == body.feedBackId && it.homework === h }
            ?: hw.latest(h, body.acctGuid) ?: throw ApiError("该学生还未提交作业")
    feedBack.corrections += Correction(CorrectModel(
            acctGuid = feedBack.user.userGuid, comment = body.comment, correctTime = now(),
            fileUrls = body.fileList.map { fileUrl(it) }, audioUrls = body.audioList.map { fileUrl(it) }, grade = body.grade,
            homeWorkId = h.id.toInt(), id = hw.nextId++, isExcellent = body.isExcellent, isPrivateComment = body.isPrivateComment,
            teacherGuid = me.userGuid, teacherName = me.name), repulse)
    tell(h, ImState.STATUS_CHANGE, listOf(feedBack.user.userGuid))
    return null
}
