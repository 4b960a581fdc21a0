/*
 * Creates an advanced team through TeamService from a list of picked accounts. On success it opens
 * the new team's chat; on failure or an exception it shows a toast. The team name is built before
 * the request from the display names of the signed-in account and the picked accounts.
 */
package com.normelia.module_im.uikit.business.team.helper

import android.content.Context
import android.widget.Toast
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum
import com.netease.nimlib.sdk.team.model.CreateTeamResult
import com.normelia.module_im.R
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.uikit.api.NimUIKit

/**
 * Creates a self-built team with the accounts picked in CreateTeamActivity and opens its chat.
 */
object TeamCreateHelper {

    /** The team is named after its members (the creator first), as an unnamed group chat is. */
    fun createAdvancedTeam(context: Context, accounts: List<String>) {
        // The signed-in account is put first and dropped when there is none. With creator a and
        // picks b and c, the name is the names of a, b and c joined by 、, and a user without a
        // name counts by its account.
        val names = NimUIKit.getUserInfoProvider().getUserInfo(listOfNotNull(NimUIKit.getAccount()) + accounts).map { it.name ?: it.account }
        NIMClient.getService(TeamService::class.java)
                .createTeam(mapOf(TeamFieldEnum.Name to names.joinToString("、")), TeamTypeEnum.Advanced, "", accounts)
                .setCallback(object : RequestCallback<CreateTeamResult> {
                    override fun onSuccess(result: CreateTeamResult?) {
                        // A null result opens nothing.
                        result ?: return
                        SessionHelper.startTeamSession(context, result.team.id)
                    }

                    override fun onFailed(code: Int) {
                        Toast.makeText(context, context.getString(R.string.createteam_failed, code), Toast.LENGTH_SHORT).show()
                    }

                    override fun onException(exception: Throwable?) {
                        // An exception with no message shows an empty toast.
                        Toast.makeText(context, exception?.message ?: "", Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
