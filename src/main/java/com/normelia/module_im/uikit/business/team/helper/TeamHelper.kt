package com.normelia.module_im.uikit.business.team.helper

import android.content.Context
import android.widget.Toast
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.TeamMember
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit

/**
 * Names and order of team members, and the notice for accounts a team could not take.
 */
object TeamHelper {
    /** The owner first, then the managers, then everybody else, each in the order given. */
    @JvmField
    val teamMemberComparator: Comparator<TeamMember> = compareBy { rank(it.type) }

    /**
     * Owner is 0, Manager is 1 and any other type is 2. Equal ranks keep their order only under a
     * stable sort such as sortedWith.
     */
    private fun rank(type: TeamMemberType) = when (type) {
        TeamMemberType.Owner -> 0
        TeamMemberType.Manager -> 1
        else -> 2
    }

    /** Tells the user which accounts could not be added to the team. */
    @JvmStatic
    fun onMemberTeamNumOverrun(failedAccounts: List<String>, context: Context) {
        // An account without user info or a name is shown as the account itself.
        val names = failedAccounts.joinToString("、") { NimUIKit.getUserInfoProvider().getUserInfo(it)?.name ?: it }
        Toast.makeText(context, context.getString(R.string.team_member_overrun, names), Toast.LENGTH_LONG).show()
    }

    /** "我" for the signed-in account, otherwise as [getDisplayNameWithoutMe]. */
    @JvmStatic
    fun getTeamMemberDisplayName(tid: String, account: String): String =
            if (account == NimUIKit.getAccount()) "我" else getDisplayNameWithoutMe(tid, account)

    /** The member's nickname in the team, else the user's name, else the account. */
    @JvmStatic
    fun getDisplayNameWithoutMe(tid: String, account: String): String {
        // Null when the account is not a member; an empty team nick counts as none.
        val teamNick = NIMClient.getService(TeamService::class.java).queryTeamMemberBlock(tid, account)?.teamNick
        if (!teamNick.isNullOrEmpty()) return teamNick
        return NimUIKit.getUserInfoProvider().getUserInfo(account)?.name ?: account
    }
}
