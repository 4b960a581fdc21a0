package com.normelia.module_im.session.adapter

import android.content.Context
import com.normelia.module_im.session.viewholder.TeamMemberHolder
import com.normelia.module_im.uikit.common.adapter.TAdapter
import com.normelia.module_im.uikit.common.adapter.TAdapterDelegate
import com.normelia.module_im.uikit.common.adapter.TViewHolder

/**
 * The member grid of the team settings: members' heads, and for owners and managers the add and
 * remove cells, whose taps run [addMemberCallback] and [removeMemberCallback].
 */
class TeamMemberAdapter(
    context: Context,
    items: MutableList<TeamMemberItem>,
    delegate: TAdapterDelegate,
    val removeMemberCallback: () -> Unit,
    val addMemberCallback: () -> Unit
) : TAdapter<TeamMemberAdapter.TeamMemberItem>(context, items, delegate) {

    var mode = Mode.NORMAL

    private var eventListener: TeamMemberHolder.TeamMemberHolderEventListener? = null

    /** Head taps of every cell go to [listener]. */
    fun setEventListener(listener: TeamMemberHolder.TeamMemberHolderEventListener) {
        eventListener = listener
    }

    override fun onHolderCreated(holder: TViewHolder) {
        eventListener?.let { (holder as TeamMemberHolder).setEventListener(it) }
    }

    enum class Mode { NORMAL, DELETE }

    enum class TeamMemberItemTag { NORMAL, ADD, DELETE }

    /** One cell: a member [account] of team [tid] (tag NORMAL), or the add / remove cell; [desc] picks a badge. */
    class TeamMemberItem(val tag: TeamMemberItemTag, val tid: String, val account: String, val desc: String?)
}
