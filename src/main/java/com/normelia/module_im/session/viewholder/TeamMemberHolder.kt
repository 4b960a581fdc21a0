/*
 * Binds one cell of a team member grid, showing either a member (avatar, name, owner or admin
 * badge) or an add or remove entry. The adapter's mode and the item's tag decide which views show.
 * In the adapter's DELETE mode only member cells stay visible, each with a delete tag. inflate
 * must run before refresh, because refresh uses the lateinit views it looks up. Add and remove
 * clicks go to the adapter's callbacks, and avatar clicks go to the listener passed to
 * setEventListener.
 */
package com.normelia.module_im.session.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.normelia.module_im.R
import com.normelia.module_im.session.adapter.TeamMemberAdapter
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.adapter.TViewHolder
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

class TeamMemberHolder : TViewHolder() {
    private lateinit var headImageView: HeadImageView
    private lateinit var nameTextView: TextView
    private lateinit var ownerImageView: ImageView
    private lateinit var adminImageView: ImageView
    private lateinit var deleteImageView: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var ivDel: ImageView

    /**
     * Compared with item.desc to choose a badge; any other desc shows none.
     */
    val OWNER = "owner"

    val ADMIN = "admin"

    private var memberItem: TeamMemberAdapter.TeamMemberItem? = null

    /**
     * The avatar click lambda reads this field when clicked, so a listener set after binding still
     * gets clicks, and with none set a click does nothing.
     */
    protected var teamMemberHolderEventListener: TeamMemberHolderEventListener? = null

    interface TeamMemberHolderEventListener {
        fun onHeadImageViewClick(account: String)
    }

    fun setEventListener(eventListener: TeamMemberHolderEventListener) {
        teamMemberHolderEventListener = eventListener
    }

    /**
     * The cast throws if this holder is used with any other adapter type.
     */
    override fun getAdapter() = super.getAdapter() as TeamMemberAdapter

    override fun getResId() = R.layout.im_team_member_item

    override fun inflate() {
        headImageView = view.findViewById(R.id.imageViewHeader)
        nameTextView = view.findViewById(R.id.textViewName)
        ownerImageView = view.findViewById(R.id.imageViewOwner)
        adminImageView = view.findViewById(R.id.imageViewAdmin)
        deleteImageView = view.findViewById(R.id.imageViewDeleteTag)
        ivAdd = view.findViewById(R.id.ivAdd)
        ivDel = view.findViewById(R.id.ivDel)
    }

    override fun refresh(item: Any?) {
        // A safe cast, so an item of another type leaves memberItem null and only the resets
        // before the let block run.
        memberItem = item as? TeamMemberAdapter.TeamMemberItem
        headImageView.resetImageView()
        ownerImageView.visibility = View.GONE
        adminImageView.visibility = View.GONE
        deleteImageView.visibility = View.GONE
        // Every indicator is hidden before binding because holders are recycled, so a row that
        // last showed an owner or admin badge must not keep it. The name is shown on every row.
        nameTextView.visibility = View.VISIBLE

        memberItem?.let {
            // Only NORMAL and DELETE modes are handled; in any other mode nothing past the resets
            // changes.
            if (adapter.mode === TeamMemberAdapter.Mode.NORMAL) {
                view.visibility = View.VISIBLE
                // The add entry swaps the avatar for the add icon. Each bind sets a new click
                // listener, which replaces the one from the holder's previous item.
                if (it.tag === TeamMemberAdapter.TeamMemberItemTag.ADD) {
                    headImageView.visibility = View.GONE
                    ivDel.visibility = View.GONE
                    ivAdd.visibility = View.VISIBLE
                    nameTextView.text = context.getString(R.string.add)
                    ivAdd.setOnClickListener {
                        adapter.addMemberCallback.invoke()
                    }
                } else if (it.tag === TeamMemberAdapter.TeamMemberItemTag.DELETE) {
                    headImageView.visibility = View.GONE
                    ivDel.visibility = View.VISIBLE
                    ivAdd.visibility = View.GONE
                    nameTextView.text = context.getString(R.string.remove)
                    ivDel.setOnClickListener {
                        adapter.removeMemberCallback.invoke()
                    }
                } else {
                    headImageView.visibility = View.VISIBLE
                    ivDel.visibility = View.GONE
                    ivAdd.visibility = View.GONE
                    // Passing false keeps the delete tag hidden outside delete mode.
                    refreshTeamMember(it, false)
                }
            } else if (adapter.mode === TeamMemberAdapter.Mode.DELETE) {
                if (it.tag === TeamMemberAdapter.TeamMemberItemTag.NORMAL) {
                    // A recycled holder may last have shown a hidden add or remove entry.
                    view.visibility = View.VISIBLE
                    headImageView.visibility = View.VISIBLE
                    ivDel.visibility = View.GONE
                    ivAdd.visibility = View.GONE
                    refreshTeamMember(it, true)
                } else {
                    // In delete mode, add and remove entries are hidden rather than shown.
                    view.setVisibility(View.GONE)
                }
            }
        }
    }

    private fun refreshTeamMember(item: TeamMemberAdapter.TeamMemberItem, deleteMode: Boolean) {
        // The display name is looked up from the team id and account rather than taken from the
        // item.
        nameTextView.text = TeamHelper.getTeamMemberDisplayName(item.tid, item.account)
        headImageView.loadBuddyAvatar(item.account)
        headImageView.setOnClickListener {
            teamMemberHolderEventListener?.onHeadImageViewClick(item.account)
        }

        // In delete mode each member shows the delete tag.
        deleteImageView.visibility = if (deleteMode) View.VISIBLE else View.GONE

        // Both badges were already hidden in refresh, so desc "admin" shows only the admin badge,
        // and a null or unknown desc shows neither.
        if (item.desc != null) {
            if (item.desc == OWNER) {
                ownerImageView.visibility = View.VISIBLE
            } else if (item.desc == ADMIN) {
                adminImageView.visibility = View.VISIBLE
            }
        }
    }
}
