// Stand-in for the school's REST server: class notices and their confirmations (api/notify); changes
// are told through NIM.
package com.normelia.stubs.server

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module.common.model.NotifyDetail
import com.normelia.module.common.model.NotifyModel
import com.normelia.module_classes.model.ConfirmModel
import com.normelia.module_classes.model.NotifyDetailModel
import com.normelia.module_classes.model.NotifyTypeModel
import com.normelia.module_classes.params.ParamsConfirmNotify
import com.normelia.module_classes.params.ParamsPublishNotify

/** className is the class's (or, published in a team, the team's) name. */
internal class Notice(val id: Long, val teacher: Person, val classGuid: String, val className: String, val sendTime: String,
                      var params: ParamsPublishNotify, val recipients: List<Person>) {
    /** By account; isConfirm 1 with the signature's URL. */
    val confirmations = LinkedHashMap<String, ConfirmModel>()
    /** The serverId of its card in the class (or group) team. */
    var cardMsgId = 0L
}

internal class NotifyStore {
    var nextId = 1L
    val notices = ArrayList<Notice>()

    fun notice(id: Long) = notices.find { it.id == id } ?: throw ApiError("通知不存在")
}

internal fun SchoolServer.notifyApi() {
    get("api/notify/teacher/list") {
        val teacherGuid = query["teacherGuid"]
        page(notices.notices.filter { it.classGuid == query("classGuid") && (teacherGuid == null || it.teacher.userGuid == teacherGuid) }
                .reversed().map { model(it, null) })
    }
    get("api/notify/account/queryNotifyList") {
        val user = query("userGuid")
        page(notices.notices.filter { n -> n.recipients.any { it.userGuid == user } && (query("tab") != "1" || user !in n.confirmations) }
                .reversed().map { model(it, user) })
    }
    get("api/notify/teacher/get/{notifyId}") {
        val n = notices.notice(params.getValue("notifyId").toLong())
        val acct = query["acctGuid"]
        val m = model(n, acct)
        NotifyDetailModel(
                acctGuid = acct.orEmpty(), classGuid = n.classGuid, className = n.className, confirmCount = m.confirmCount,
                content = m.content, fileUrls = m.fileUrls, id = n.id.toInt(), isConfirm = m.isConfirm, isOperation = m.isOperation,
                isSelectParents = m.isSelectParents, isSelectStudents = m.isSelectStudents,
                notifyDetail = n.confirmations[acct]?.let {
                    NotifyDetail(it.acctGuid, it.className, it.confirmTime, it.fileUrl, it.isConfirm, it.name, it.notifyId, it.studentName)
                } ?: NotifyDetail(),
                parentGuids = m.parentGuids, sendObject = m.sendObject, sendTime = m.sendTime, state = m.state,
                studentGuids = m.studentGuids, teacherGuid = n.teacher.userGuid, teacherName = m.teacherName, title = m.title,
                totalCount = m.totalCount)
    }
    get("api/notify/teacher/listState/{notifyId}") {
        val n = notices.notice(params.getValue("notifyId").toLong())
        NotifyTypeModel(confirmList = n.confirmations.values.toList(),
                unConfirmList = n.recipients.filter { it.userGuid !in n.confirmations }.map {
                    ConfirmModel(acctGuid = it.userGuid, className = n.className, name = it.name, notifyId = n.id.toInt(), studentName = it.name)
                })
    }
    post("api/notify/account/confirm") {
        val body = body(ParamsConfirmNotify::class.java)
        val n = notices.notice(body.notifyId)
        if (n.recipients.none { it.userGuid == me.userGuid }) throw ApiError("您不在该通知的范围内")
        val signature = if (body.isConfirm == 1) store.files[body.fileGuid]?.model?.path ?: throw ApiError("请先签字") else ""
        n.confirmations[me.userGuid] = ConfirmModel(acctGuid = me.userGuid, className = n.className, confirmTime = now(),
                fileUrl = signature, isConfirm = body.isConfirm, name = me.name, notifyId = n.id.toInt(), studentName = me.name)
        tell(n, ImState.STATUS_CHANGE, listOf(me.userGuid))
        cardCounts(n.teacher.userGuid, n.cardMsgId, n.confirmations.size, n.recipients.size - n.confirmations.size)
        null
    }
    post("api/notify/teacher/out/publish") {
        val body = body(ParamsPublishNotify::class.java)
        val c = store.roster.schoolClass(body.classGuid)
        val recipients = store.roster.recipients(c, body.isSelectStudents, body.studentGuids, body.isSelectParents, body.parentGuids)
        publish(Notice(notices.nextId++, me, c.guid, c.name, now(), body, recipients))
        null
    }
    post("api/notify/teacher/within/publish") {
        val body = body(ParamsPublishNotify::class.java)
        // a team's notice reaches its students and parents; a class team's id is the class guid
        val members = NimCloud.teamMembers[body.tid] ?: throw ApiError("群不存在")
        val recipients = members.mapNotNull { store.roster.user(it) }.filter { it.userType != "老师" }
        val name = store.roster.classes.find { it.guid == body.tid }?.name ?: NimCloud.teams[body.tid]?.get(TeamFieldEnum.Name)?.toString().orEmpty()
        body.isSelectStudents = 1
        body.isSelectParents = 1
        publish(Notice(notices.nextId++, me, body.tid, name, now(), body, recipients))
        null
    }
    put("api/notify/teacher/update/{notifyId}") {
        val n = ownNotice()
        val body = body(ParamsPublishNotify::class.java)
        n.params = n.params.copy(title = body.title, content = body.content, fileList = body.fileList, isConfirm = body.isConfirm)
        tell(n, ImState.UPDATE)
        null
    }
    delete("api/notify/teacher/delete/{notifyId}") {
        val n = ownNotice()
        notices.notices.remove(n)
        tell(n, ImState.DELETE)
        null
    }
}

private val Call.notices: NotifyStore get() = store.notices

private fun Call.ownNotice(): Notice = notices.notice(params.getValue("notifyId").toLong())
        .takeIf { it.teacher.userGuid == me.userGuid } ?: throw ApiError("只能修改自己发布的通知")

/** Stores a new notice, tells its recipients and author, and sends its card into the team. */
private fun Call.publish(n: Notice) {
    notices.notices += n
    tell(n, ImState.CREATE)
    n.cardMsgId = sendCard(me.userGuid, n.classGuid, SessionTypeEnum.Team, CardType.NOTIFY, mapOf(
            "id" to n.id, "isConfirm" to n.params.isConfirm, "title" to n.params.title, "content" to n.params.content,
            "fileUrls" to gson.toJson(n.params.fileList.map { fileUrl(it) }), "classGuid" to n.classGuid,
            "teacherGuid" to n.teacher.userGuid, "untreated" to n.recipients.size, "processed" to 0))
}

/** Tells the notice's author and [accounts] (all its recipients unless given) of a change, each with the notice as they see it. */
private fun Call.tell(n: Notice, state: String, accounts: List<String> = n.recipients.map { it.userGuid }) =
        notifyAccounts(accounts + n.teacher.userGuid, ImType.NOTIFY) { account ->
            MsgDataModel(classGuid = n.classGuid, state = state, deleteId = if (state == ImState.DELETE) n.id else 0,
                    notifyVO = model(n, account.takeIf { it != n.teacher.userGuid }, store.roster.user(account) ?: me))
        }

/** The notice with [acct]'s confirmation state (null: as its publisher's lists show it), for [viewer]. */
private fun Call.model(n: Notice, acct: String?, viewer: Person = me): NotifyModel {
    val p = n.params
    return NotifyModel(
            id = n.id, title = p.title, content = p.content,
            sendObject = sendObject(p.isSelectStudents, n.recipients.count { it.userType == "学生" },
                    p.isSelectParents, n.recipients.count { it.userType == "家长" }),
            sendTime = n.sendTime, className = n.className, teacherName = n.teacher.name,
            state = if (acct != null && acct in n.confirmations) "已确认" else "未确认",
            confirmCount = n.confirmations.size, totalCount = n.recipients.size, fileUrls = p.fileList.map { fileUrl(it) },
            isOperation = n.teacher.userGuid == viewer.userGuid, isConfirm = p.isConfirm, isSelectParents = p.isSelectParents,
            isSelectStudents = p.isSelectStudents, parentGuids = p.parentGuids, studentGuids = p.studentGuids)
}
