/*
 * Keeps a chat's RecyclerView fed from NIM. init builds the MsgAdapter, registers three observers
 * and asks MessageLoader for the first page. Older pages come when the adapter asks for more.
 * Loaded pages are handled by FetchMoreEndTask or FetchMoreCompleteTask on the IO dispatcher,
 * incoming messages by onLoadNewDataChild, and sent ones by onMsgSend. onDestroy must be called to
 * unregister the observers, stop audio and cancel the scope.
 */
package com.normelia.module_im.uikit.business.session.module.list

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.session.helper.MessageListPanelHelper
import com.normelia.module_im.uikit.business.session.module.Container
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The message list of a chat: the history page by page (older pages as the list's top shows),
 * the messages that arrive while it is shown, the ones sent from this screen, and the long-press
 * menu (copy a text, delete a message).
 */
class MessageListPanelEx(private val container: Container, rootView: View) {
    /**
     * Set in init and never cleared, which is why the rest of the class uses !!.
     */
    var adapter: MsgAdapter? = null
    /** True while the first page is read from the history. */
    var mIsInitFetchingLocal = false

    private val messageListView: RecyclerView = rootView.findViewById(R.id.messageListView)
    /**
     * Main by default, with IO for the loading tasks; the SupervisorJob keeps one failed child
     * from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val loader = MessageLoader()

    private val incomingObserver = Observer<List<IMMessage>> { messages ->
        val ofSession = messages.filter { it.sessionId == container.account && it.sessionType == container.sessionType }
        if (ofSession.isNotEmpty()) {
            scope.launch(Dispatchers.IO) { loader.onLoadNewDataChild(ofSession) }
        }
    }

    /** Readers' receipts of this device's team messages: their rows show the new counts. */
    private val receiptObserver = Observer<List<TeamMessageReceipt>> { receipts ->
        receipts.forEach { r -> adapter!!.data.indexOfFirst { it.uuid == r.msgId }.takeIf { it >= 0 }?.let { adapter!!.notifyItemChanged(it) } }
    }

    private val clearObserver = object : MessageListPanelHelper.LocalMessageObserver {
        override fun onClearMessages(account: String) {
            // Clears of other conversations are ignored; the list is emptied without querying the
            // history again.
            if (account != container.account) return
            adapter!!.data.clear()
            adapter!!.notifyDataSetChanged()
        }
    }

    init {
        messageListView.layoutManager = LinearLayoutManager(container.activity)
        val adapter = MsgAdapter(messageListView, container) { showLongClickMenu(it) }
        this.adapter = adapter
        messageListView.adapter = adapter
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Example: with 10 rows, appending one gives start 10 and count 1, and 11 equals the
            // item count, so the list scrolls. A first page into an empty list starts at 0 and
            // does not scroll here; doEnd scrolls it instead.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // new messages at the bottom bring the list down to them
                if (positionStart + itemCount == adapter.itemCount && positionStart > 0) scrollToBottom()
            }
        })
        // Each fetch asks for the page before the oldest message shown.
        adapter.setOnFetchMoreListener { loader.loadFromLocal(QueryDirectionEnum.QUERY_OLD) }
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(incomingObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeTeamMessageReceipt(receiptObserver, true)
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, true)
        // The first page is asked for last, after the observers are in place.
        loader.loadFromLocal(QueryDirectionEnum.QUERY_OLD)
    }

    /** Shows a message this screen sent. */
    fun onMsgSend(message: IMMessage) {
        // Appended at the end, so the data observer in init scrolls to it.
        adapter!!.appendData(message)
    }

    fun scrollToBottom() {
        val count = adapter!!.itemCount
        // An empty list does not scroll.
        if (count > 0) messageListView.scrollToPosition(count - 1)
    }

    fun onDestroy() {
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(incomingObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeTeamMessageReceipt(receiptObserver, false)
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, false)
        adapter!!.stopAudio()
        // The observers are removed before the scope is cancelled, so they cannot launch new work
        // afterwards.
        scope.cancel()
    }

    private fun showLongClickMenu(message: IMMessage) {
        val context = container.activity
        // Each label is paired with its action, so the tapped index maps straight back. Copy
        // appears only for text, and delete always comes last.
        val items = arrayListOf<Pair<String, () -> Unit>>()
        if (message.msgType == MsgTypeEnum.text) {
            items.add(context.getString(R.string.chat_menu_copy) to { copy(context, message) })
        }
        items.add(context.getString(R.string.chat_menu_delete) to { delete(message) })
        AlertDialog.Builder(context)
            .setItems(items.map { it.first }.toTypedArray()) { _, which -> items[which].second() }
            .show()
    }

    private fun copy(context: Context, message: IMMessage) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null content copies an empty string.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, message.content ?: ""))
    }

    private fun delete(message: IMMessage) {
        // Removed from the local history first, then from the list if a row matches by isTheSame.
        NIMClient.getService(MsgService::class.java).deleteChattingHistory(message)
        val adapter = adapter!!
        val index = adapter.data.indexOfFirst { it.isTheSame(message) }
        if (index >= 0) adapter.remove(index)
    }

    /** Reads the history: [direction] QUERY_OLD gives the page before the oldest message shown. */
    inner class MessageLoader {
        val panel: MessageListPanelEx get() = this@MessageListPanelEx
        /**
         * Holds the direction of the latest request.
         */
        var direction = QueryDirectionEnum.QUERY_OLD
        /**
         * True until doEnd runs for the first time.
         */
        private var firstLoad = true

        fun loadFromLocal(direction: QueryDirectionEnum) {
            this.direction = direction
            // True only for requests made before the first doEnd.
            mIsInitFetchingLocal = firstLoad
            NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(anchor(), direction, LOAD_MESSAGE_COUNT, true)
                .setCallback(MessageLoaderCallback(this))
        }

        /**
         * The oldest message shown is the anchor. With an empty list, an empty message of this
         * session is built to stand in for it.
         */
        private fun anchor(): IMMessage = adapter!!.data.firstOrNull()
            ?: MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0)

        fun onMessageLoaded(messages: List<IMMessage>) {
            scope.launch(Dispatchers.IO) {
                // Example: a page of 12 (fewer than 20) goes to FetchMoreEndTask, while a full
                // page of 20 goes to FetchMoreCompleteTask.
                if (messages.size < LOAD_MESSAGE_COUNT) {
                    // A mutable copy is handed over, so the task never works on the list NIM
                    // returned.
                    FetchMoreEndTask(panel, this@MessageLoader, messages.toMutableList()).run()
                } else {
                    FetchMoreCompleteTask(panel, this@MessageLoader, messages.toMutableList()).run()
                }
            }
        }

        fun onAnchorContextMessageLoaded(messages: List<IMMessage>?) {
            // Handled on IO like the other loading work.
            scope.launch(Dispatchers.IO) { onAnchorContextMessageLoadedChild(messages) }
        }

        /** Adds the handled counts of the custom messages (MessageRecord) to their local extension. */
        suspend fun packMessage(messages: List<IMMessage>?): MutableList<IMMessage> =
            PackMessageTask(messages.orEmpty().toMutableList()).run()

        fun doEnd(messages: List<IMMessage>) {
            // Only the first completed load scrolls to the bottom, so the opening page shows the
            // newest messages while later pages keep the reader's place.
            if (firstLoad) {
                firstLoad = false
                scrollToBottom()
            }
        }
    }

    companion object {
        /**
         * Used both as the query size and as the threshold that tells a short page from a full
         * one.
         */
        private const val LOAD_MESSAGE_COUNT = 20
    }
}
