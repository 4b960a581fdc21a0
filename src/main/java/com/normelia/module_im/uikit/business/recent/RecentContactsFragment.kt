/*
 * Keeps a list of recent conversations in step with NIM. onViewCreated builds the adapter over
 * items, registers changedObserver and then queries the full list, whose answer replaces items.
 * Each later change replaces the rows of the same conversation. Both paths end in refresh, which
 * sorts, redraws and reports the unread total. onDestroyView unregisters the observer. setCallback
 * may come at any time, since every use of the callback is null-safe.
 */
package com.normelia.module_im.uikit.business.recent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.TeamService
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.common.CommonUtil
import com.normelia.module_im.uikit.common.fragment.TFragment
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

/**
 * The signed-in account's recent conversations, newest first: avatar, name, digest of the last
 * message, its time and the unread count. The host's callback opens a tapped conversation, gives
 * the digests of custom and tip messages and is told the unread total whenever the list changes.
 */
class RecentContactsFragment : TFragment() {

    /**
     * Null until setCallback; while it is null, taps do nothing, custom and tip messages get no
     * digest and unread totals go unreported.
     */
    private var callback: RecentContactsCallback? = null
    /**
     * The same list backs the adapter, so every change to it shows only after refresh calls
     * notifyDataSetChanged.
     */
    private val items = ArrayList<RecentContact>()
    private lateinit var adapter: CommAdapter<RecentContact>

    fun setCallback(callback: RecentContactsCallback) {
        this.callback = callback
    }

    /** Conversations that got a new message (or were read): they replace their old rows. */
    private val changedObserver = Observer<List<RecentContact>> { changed ->
        for (recent in changed) {
            // Matches on both contact id and session type, so each conversation keeps a single
            // row; the new row's place is set later by refresh's sort.
            items.removeAll { it.contactId == recent.contactId && it.sessionType == recent.sessionType }
            items.add(recent)
        }
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.recent_contacts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = object : CommAdapter<RecentContact>(context, R.layout.recent_contact_item, items) {
            override fun convert(holder: ViewHolder, t: RecentContact, position: Int) = bind(holder, t)

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                callback?.onItemClick(items[position])
            }
        }
        view.findViewById<RecyclerView>(R.id.recent_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RecentContactsFragment.adapter
        }
        // The observer is registered before the query; if a change arrives before the query's
        // answer, items.clear() below replaces it with the full answer.
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(changedObserver, true)
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
                .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                    override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                        // A null result leaves the list as it was, but the host is still told that
                        // loading finished.
                        if (result != null) {
                            items.clear()
                            items.addAll(result)
                            refresh()
                        }
                        callback?.onRecentContactsLoaded()
                    }
                })
    }

    override fun onDestroyView() {
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(changedObserver, false)
        super.onDestroyView()
    }

    /**
     * Called after every change. A pinned conversation from yesterday sorts above an unpinned one
     * from a minute ago, and within each group the newest comes first.
     */
    private fun refresh() {
        // pinned conversations first, then the newest
        items.sortWith(compareByDescending<RecentContact> { it.tag and CommonUtil.RECENT_TAG_STICKY }
                .thenByDescending { it.time })
        adapter.notifyDataSetChanged()
        // The total is summed over all rows each time: rows with 2, 0 and 5 unread give 7.
        callback?.onUnreadCountChange(items.sumOf { it.unreadCount })
    }

    private fun bind(holder: ViewHolder, recent: RecentContact) {
        val head = holder.getView<HeadImageView>(R.id.img_head)
        // Team conversations get the default head instead of a loaded avatar.
        if (recent.sessionType == SessionTypeEnum.P2P) head.loadBuddyAvatar(recent.contactId)
        else head.setImageResource(R.drawable.im_default_head)
        holder.setText(R.id.tv_nickname, name(recent))
        holder.setText(R.id.tv_message, digest(recent))
        // Only month, day, hour and minute are shown, with no year.
        holder.setText(R.id.tv_date_time, TimeUtils.millis2String(recent.time, "MM-dd HH:mm"))
        holder.setText(R.id.unread_number_tip, recent.unreadCount.toString())
        // The count text is always set, but the badge is hidden at zero.
        holder.setVisibility(R.id.unread_number_tip, if (recent.unreadCount > 0) View.VISIBLE else View.GONE)
    }

    /**
     * Teams are named by the team block and everyone else by the user info provider; when either
     * gives no name, the contact id is shown.
     */
    private fun name(recent: RecentContact): String = when (recent.sessionType) {
        SessionTypeEnum.Team -> NIMClient.getService(TeamService::class.java).queryTeamBlock(recent.contactId)?.name
        else -> NimUIKit.getUserInfoProvider().getUserInfo(recent.contactId)?.name
    } ?: recent.contactId

    /**
     * Media types get fixed labels; a custom message gets a digest only when it has an attachment
     * and the host supplies one; tip messages are left to the host; everything else shows its
     * content.
     */
    private fun digest(recent: RecentContact): String? = when (recent.msgType) {
        MsgTypeEnum.image -> "[图片]"
        MsgTypeEnum.audio -> "[语音]"
        MsgTypeEnum.video -> "[视频]"
        MsgTypeEnum.custom -> recent.attachment?.let { callback?.getDigestOfAttachment(recent, it) }
        MsgTypeEnum.tip -> callback?.getDigestOfTipMsg(recent)
        else -> recent.content
    }
}
