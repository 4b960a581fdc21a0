// Stand-in for the NIM SDK's MsgServiceObserve: the observers of this device's messages, recent
// contacts and custom notifications (told on the main thread).
package com.netease.nimlib.sdk.msg

import android.os.Handler
import android.os.Looper
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt
import java.util.concurrent.CopyOnWriteArrayList

interface MsgServiceObserve {
    /** Messages that reach the signed-in account. */
    fun observeReceiveMessage(observer: Observer<in List<IMMessage>>, register: Boolean)

    /** The signed-in account's recent contacts that changed. */
    fun observeRecentContact(observer: Observer<in List<RecentContact>>, register: Boolean)

    fun observeCustomNotification(observer: Observer<in CustomNotification>, register: Boolean)

    /** The receipts of the team messages that the signed-in account sent. */
    fun observeTeamMessageReceipt(observer: Observer<in List<TeamMessageReceipt>>, register: Boolean)
}

internal class MsgServiceObserveImpl : MsgServiceObserve {
    override fun observeReceiveMessage(observer: Observer<in List<IMMessage>>, register: Boolean) =
            MsgDevice.receive.change(observer, register)

    override fun observeRecentContact(observer: Observer<in List<RecentContact>>, register: Boolean) =
            MsgDevice.recent.change(observer, register)

    override fun observeCustomNotification(observer: Observer<in CustomNotification>, register: Boolean) =
            MsgDevice.customNotification.change(observer, register)

    override fun observeTeamMessageReceipt(observer: Observer<in List<TeamMessageReceipt>>, register: Boolean) =
            MsgDevice.teamReceipt.change(observer, register)
}

/** What this device keeps about messages: its observers, the chatting account, the custom parser. */
internal object MsgDevice {
    class Observers<T> {
        private val list = CopyOnWriteArrayList<Observer<in T>>()

        fun change(observer: Observer<in T>, register: Boolean) {
            if (register) list.addIfAbsent(observer) else list.remove(observer)
        }

        /** Tells every observer, on the main thread. */
        fun tell(event: T) {
            Handler(Looper.getMainLooper()).post { list.forEach { it.onEvent(event) } }
        }

        fun clear() = list.clear()
    }

    val receive = Observers<List<IMMessage>>()
    val recent = Observers<List<RecentContact>>()
    val customNotification = Observers<CustomNotification>()
    val teamReceipt = Observers<List<TeamMessageReceipt>>()

    @Volatile var chattingAccount: String? = MsgService.MSG_CHATTING_ACCOUNT_NONE
    @Volatile var chattingType = SessionTypeEnum.None
    @Volatile var parser: MsgAttachmentParser? = null

    /** True when messages of this conversation don't count unread on this device now. */
    fun isChatting(contactId: String, type: SessionTypeEnum): Boolean =
            chattingAccount == contactId && chattingType == type

    fun reset() {
        receive.clear()
        recent.clear()
        customNotification.clear()
        teamReceipt.clear()
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE
        chattingType = SessionTypeEnum.None
    }
}
