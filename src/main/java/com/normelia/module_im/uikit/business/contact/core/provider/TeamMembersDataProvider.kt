/*
 * Turns one team's members, minus the logged-in account, into UserItem values named by team
 * nickname or else display name; loadTeamMemberDataAsync asks the team provider to fetch the
 * member list and reports only success.
 */
package com.normelia.module_im.uikit.business.contact.core.provider

import android.text.TextUtils
import com.netease.nimlib.sdk.team.model.TeamMember
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery
import com.normelia.module_im.uikit.business.uinfo.UserInfoHelper

object TeamMembersDataProvider {

    fun provide(query: TextQuery, tid: String): List<AbsUserItem> {
        return query(query, tid).map { createTeamMemberItem(it) }
    }

    private fun createTeamMemberItem(teamMember: TeamMember): AbsUserItem {
        return UserItem(getAitTeamMemberName(teamMember), teamMember.account, getAitTeamMemberName(teamMember))
    }

    /**
     * Returns an empty string for a null member; a null or empty team nickname falls back to
     * UserInfoHelper.getUserName for the account.
     */
    private fun getAitTeamMemberName(member: TeamMember?): String {
        if (member == null) {
            return ""
        }
        var memberNick = member.teamNick ?: ""
        if (TextUtils.isEmpty(memberNick)) {
            memberNick = UserInfoHelper.getUserName(member.account)
        }
        return memberNick
    }

    private fun query(query: TextQuery, tid: String): List<TeamMember> {
        val result = NimUIKit.getTeamProvider().getTeamMemberList(tid)
        for (member in result) {
            //去掉自己
            if (member.account == NimUIKit.getAccount()) {
                result.remove(member)
                // Breaking right after the removal stops the for-each loop before its iterator
                // would see the modified list and throw ConcurrentModificationException; only the
                // first matching entry is removed.
                break
            }
        }
        return result
    }

    fun loadTeamMemberDataAsync(tid: String, callback: (Boolean) -> Unit) {
        NimUIKit.getTeamProvider().fetchTeamMemberList(
            tid,
            object : SimpleCallback<List<TeamMember>> {
                override fun onResult(success: Boolean, result: List<TeamMember>?, code: Int) {
                    // The fetched list and the code are not passed on; provide reads members
                    // separately through getTeamMemberList.
                    callback.invoke(success)
                }
            })
    }
}
