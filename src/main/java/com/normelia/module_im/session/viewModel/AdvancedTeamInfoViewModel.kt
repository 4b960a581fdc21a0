/*
 * Backs a team info screen by querying the NetEase IM SDK and the UIKit team provider, then
 * publishing the results through LiveData fields for the screen to observe. Team data comes from
 * the provider's cache, with a network fetch as fallback, and members are fetched separately.
 * Muting, the sticky bit on the team's recent contact, quitting and dismissing each issue one SDK
 * call, and its callback updates a field and the inherited message. Quit and dismiss also raise
 * and clear the inherited isLoading around the request.
 */
package com.normelia.module_im.session.viewModel

import androidx.lifecycle.MutableLiveData

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.common.CommonUtil

class AdvancedTeamInfoViewModel : BaseViewModel() {
    /**
     * Set to null when the team is neither cached nor fetched successfully, so observers must
     * treat null as not found.
     */
    var team = MutableLiveData<Team?>()
    /**
     * Only a successful, non-empty fetch updates this; a failed or empty result leaves the
     * previous list in place.
     */
    var teamMembers = MutableLiveData<List<TeamMember>>()
    var teamIsNotify = MutableLiveData<Boolean>()
    var teamIsStick = MutableLiveData<Boolean>()
    /**
     * Only ever set to true, on a successful quit; failures leave it untouched.
     */
    var isQuitTeam = MutableLiveData<Boolean>()
    /**
     * Declared nullable but only assigned true, after a successful dismiss.
     */
    var isDismissTeam = MutableLiveData<Boolean?>()


    fun loadTeam(teamId: String) {
        // The cached lookup answers synchronously; only a cache miss goes to the network, and then
        // team is set later from the callback.
        val t: Team? = NimUIKit.getTeamProvider().getTeamById(teamId)
        if (t == null) {
            NimUIKit.getTeamProvider().fetchTeamById(teamId, object : SimpleCallback<Team?> {
                    override fun onResult(success: Boolean, result: Team?, code: Int) {
                        if (success && result != null) {
                            team.value = result
                        } else {
                            team.value = null
                        }
                    }
                })
        } else {
            team.value = t
        }


    }

    /**
     * 请求群成员
     */
    fun requestMembers(teamId: String) {
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId,
                object : SimpleCallback<List<TeamMember?>?> {
                    override fun onResult(success: Boolean,
                                          members: List<TeamMember?>?,
                                          code: Int) {
                        if (success && members != null && !members.isEmpty()) {

                            teamMembers.value= members as List<TeamMember>?

                        }
                    }
                })
    }

    /**
     * 修改消息提醒
     */
    fun setTeamNotify(isNotify: Boolean, teamId: String) {
        // Enabling notifications maps to All and disabling maps to Mute; no other enum value is
        // requested here.
        val notifyType: TeamMessageNotifyTypeEnum = if (isNotify) TeamMessageNotifyTypeEnum.All else TeamMessageNotifyTypeEnum.Mute
        NIMClient.getService(TeamService::class.java).muteTeam(teamId,
                notifyType)
                .setCallback(object : RequestCallback<Void?> {
                    override fun onSuccess(param: Void?) {

                        message.value = "修改成功"
                    }

                    override fun onFailed(code: Int) {
                        // Sets teamIsNotify to the opposite of what was requested, so a switch
                        // bound to it returns to its former position; success leaves the field as
                        // it is.
                        teamIsNotify.value = !isNotify
                        message.value = "修改失败"
                    }

                    override fun onException(exception: Throwable?) {
                        teamIsNotify.value = !isNotify
                        message.value = "修改失败"
                    }
                })

    }

    /**
     * Sticky is stored as a tag bit on the team's recent contact. With no contact, checking
     * creates an empty one that is already tagged, and unchecking does nothing. Otherwise the bit
     * is changed on the contact and the contact is passed on for update.
     */
    fun updateSticky(checkState: Boolean, teamId: String) {
        val contact: RecentContact? =
                NIMClient.getService(MsgService::class.java)
                        .queryRecentContact(teamId, SessionTypeEnum.Team)
        if (checkState) {
            if (contact == null) {
                // 无会话时创建带置顶标记(1L)的空会话
                NIMClient.getService(MsgService::class.java)
                        .createEmptyRecentContact(teamId,
                                SessionTypeEnum.Team,
                                CommonUtil.RECENT_TAG_STICKY,
                                System.currentTimeMillis(),
                                true)
            } else {
                // The bit must be changed before updateRecentAndNotify, which receives the contact
                // as it stands at call time.
                CommonUtil.addStickyTag(contact)
                NIMClient.getService(MsgService::class.java).updateRecentAndNotify(contact)
            }
        } else {
            if (contact != null) {
                CommonUtil.removeStickTag(contact)
                NIMClient.getService(MsgService::class.java).updateRecentAndNotify(contact)
            }
        }
    }

    fun getTeamIsSticky(teamId: String) {
        val contact =
                NIMClient.getService(MsgService::class.java)
                        .queryRecentContact(teamId, SessionTypeEnum.Team)
        // No recent contact means the team is reported as not sticky.
        teamIsStick.value = (contact != null && isTagSet(contact, CommonUtil.RECENT_TAG_STICKY))
    }

    /**
     * True only when all bits of tag are present in recent.tag: with tag 3, a recent.tag of 7
     * gives 3, true, while 5 gives 1, false.
     */
    private fun isTagSet(recent: RecentContact, tag: Long): Boolean {
        return (recent.tag and tag) == tag
    }

    fun quitTeam(teamId: String) {
        // Raised before the request and cleared in each of the three callbacks, so the loading
        // state ends once the SDK answers.
        isLoading.value = true
        NIMClient.getService(TeamService::class.java)
                .quitTeam(teamId)
                .setCallback(object : RequestCallback<Void?> {
                    override fun onSuccess(param: Void?) {
                        isLoading.value = false
                        message.value = CommUtils.getString(R.string.quit_team_success)
                        isQuitTeam.value = true
                    }

                    override fun onFailed(code: Int) {
                        isLoading.value = false
                        message.value = CommUtils.getString(R.string.quit_team_failed)
                    }

                    // As with a failure, an exception shows the message and leaves isQuitTeam unset.
                    override fun onException(exception: Throwable?) {
                        isLoading.value = false
                        message.value = CommUtils.getString(R.string.quit_team_failed)
                    }
                })
    }

    fun dismissTeam(teamId: String) {
        // Same loading pattern as quitTeam; only success sets isDismissTeam.
        isLoading.value = true
        NIMClient.getService(TeamService::class.java).dismissTeam(teamId)
                .setCallback(object : RequestCallback<Void?> {
                    override fun onSuccess(param: Void?) {
                        isLoading.value = false
                        message.value = (CommUtils.getString(R.string.dismiss_team_success))
                        isDismissTeam.value = true

                    }

                    override fun onFailed(code: Int) {
                        isLoading.value = false
                        message.value = (CommUtils.getString(R.string.dismiss_team_failed))

                    }

                    override fun onException(exception: Throwable?) {
                        // As with quitTeam, an exception shows the failure message.
                        isLoading.value = false
                        message.value = (CommUtils.getString(R.string.dismiss_team_failed))
                    }
                })
    }

}
