/*
 * Builds the chat list rows. Every row inflates one shared layout, and its content area is filled
 * by a MsgViewHolderBase subclass picked from the message's type. getItemViewType maps that
 * subclass to an index in holderTypes. onCreateViewHolder turns the index back into a new instance
 * by reflection and calls its create. onBindViewHolder lays the row out by direction and then
 * calls bind. The adapter also owns one AudioPlayer shared by every voice row, and sends or shows
 * team read receipts while binding.
 */
package com.normelia.module_im.uikit.business.session.module.list

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.media.player.AudioPlayer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.business.session.module.Container
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderAudio
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderBase
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderFactory
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderPicture
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderText
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderUnknown
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderVideo
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/**
 * The rows of a chat: the sender's avatar (left for received, right for sent), the sender's name
 * in a team, and the content of a MsgViewHolderBase chosen by the message's type (custom messages:
 * MsgViewHolderFactory).
 */
class MsgAdapter(
    recyclerView: RecyclerView,
    private val container: Container,
    private val onLongClick: (IMMessage) -> Unit
) : BaseMultiItemFetchLoadAdapter<IMMessage, MsgAdapter.RowHolder>(recyclerView, null) {

    /**
     * Holds the row's fixed views, looked up once, next to the content holder made for this row's
     * view type.
     */
    class RowHolder(row: View, val content: MsgViewHolderBase) : RecyclerView.ViewHolder(row) {
        val tvName: TextView = row.findViewById(R.id.tvName)
        val llBody: LinearLayout = row.findViewById(R.id.llBody)
        val ivLeftAvatar: HeadImageView = row.findViewById(R.id.ivLeftAvatar)
        val ivRightAvatar: HeadImageView = row.findViewById(R.id.ivRightAvatar)
        val tvAck: TextView = row.findViewById(R.id.tvAck)
    }

    /**
     * View types are indexes into this list, and the list only grows. An index once handed out
     * stays tied to the same holder class for the adapter's life.
     */
    private val holderTypes = ArrayList<Class<out MsgViewHolderBase>>()

    /** Plays the voice messages of this list, one at a time. */
    val audioPlayer by lazy { AudioPlayer(recyclerView.context) }

    /**
     * Stops whatever voice message the shared player is playing.
     */
    fun stopAudio() = audioPlayer.stop()

    /**
     * Indexes follow the order in which holder classes are first met: a text, then an image, then
     * another text give types 0, 1, 0.
     */
    override fun getItemViewType(position: Int): Int {
        val type = holderOf(data[position])
        val index = holderTypes.indexOf(type)
        if (index >= 0) return index
        holderTypes.add(type)
        return holderTypes.size - 1
    }

    /**
     * A custom message with no holder registered for its attachment falls back to
     * MsgViewHolderUnknown, as do types not listed here.
     */
    private fun holderOf(message: IMMessage): Class<out MsgViewHolderBase> = when (message.msgType) {
        MsgTypeEnum.text -> MsgViewHolderText::class.java
        MsgTypeEnum.image -> MsgViewHolderPicture::class.java
        MsgTypeEnum.video -> MsgViewHolderVideo::class.java
        MsgTypeEnum.audio -> MsgViewHolderAudio::class.java
        MsgTypeEnum.custom -> MsgViewHolderFactory.holderOf(message.attachment) ?: MsgViewHolderUnknown::class.java
        else -> MsgViewHolderUnknown::class.java
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.chat_message_item, parent, false)
        // Each holder class needs a public constructor taking exactly a
        // BaseMultiItemFetchLoadAdapter; without it, getConstructor throws and the row cannot be
        // made.
        val content = holderTypes[viewType].getConstructor(BaseMultiItemFetchLoadAdapter::class.java).newInstance(this)
        // create inflates the content layout into flContent and looks up its views, so it must run
        // before the first bind.
        content.create(row, row.findViewById(R.id.flContent))
        return RowHolder(row, content)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val message = data[position]
        // Both avatars and the gravity are set on every bind, because a reused row may have shown
        // a message of the other direction.
        val received = message.direct == MsgDirectionEnum.In
        holder.llBody.gravity = if (received) Gravity.START else Gravity.END
        holder.ivLeftAvatar.visibility = if (received) View.VISIBLE else View.GONE
        holder.ivRightAvatar.visibility = if (received) View.GONE else View.VISIBLE
        (if (received) holder.ivLeftAvatar else holder.ivRightAvatar).loadBuddyAvatar(message.fromAccount)
        // Only received team messages show a name: the provider's user name, else the message's
        // own nick.
        if (received && container.sessionType == SessionTypeEnum.Team) {
            holder.tvName.visibility = View.VISIBLE
            holder.tvName.text = message.fromAccount?.let { NimUIKit.getUserInfoProvider().getUserInfo(it)?.name } ?: message.fromNick
        } else {
            holder.tvName.visibility = View.GONE
        }
        // bind also picks the left or right bubble, which is why it needs the direction.
        holder.content.bind(message, received)
        // a team message asking for receipts: its sender sees the read counts (a tap: who), a reader sends its receipt
        val ack = container.sessionType == SessionTypeEnum.Team && message.needMsgAck()
        // The receipt string gets the read count, then the unread count. Visibility is set on
        // every bind, so a reused row hides the count when the new message has none.
        holder.tvAck.visibility = if (ack && !received) View.VISIBLE else View.GONE
        if (ack && !received) {
            holder.tvAck.text = holder.tvAck.context.getString(R.string.receipt_count, message.teamMsgAckCount, message.teamMsgUnAckCount)
            holder.tvAck.setOnClickListener { container.proxy.onItemFooterClick(message) }
        }
        // Runs on each bind of a received team message that asks for a receipt, as long as
        // hasSendAck reports false.
        if (ack && received && !message.hasSendAck()) NIMClient.getService(MsgService::class.java).sendTeamMessageReceipt(message)
        // The listener is set anew on each bind so that it carries the row's current message. It
        // returns true, consuming the long press even when long clicks are off.
        holder.content.contentContainer.setOnLongClickListener {
            if (container.proxy.isLongClickEnabled) onLongClick(message)
            true
        }
    }
}
