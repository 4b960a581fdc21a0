package com.normelia.module_im.session.model

import androidx.lifecycle.MutableLiveData
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo
import com.netease.nimlib.sdk.team.TeamService
import com.normelia.module.common.base.BaseViewModel

/**
 * Who of a team has read a message and who has not (NIM's team receipt detail). The read and the
 * unread page share this model (activity-scoped): the first init fetches, for both.
 */
class AckMsgViewModel : BaseViewModel() {
    val teamMsgAckInfo = MutableLiveData<TeamMsgAckInfo>()
    private var msg: IMMessage? = null

    fun init(msg: IMMessage?) {
        if (msg == null || this.msg != null) return
        this.msg = msg
        NIMClient.getService(TeamService::class.java).fetchTeamMessageReceiptDetail(msg)
            .setCallback(object : RequestCallback<TeamMsgAckInfo> {
                override fun onSuccess(param: TeamMsgAckInfo?) {
                    teamMsgAckInfo.value = param
                }

                override fun onFailed(code: Int) {
                    message.value = "获取已读信息失败"
                }

                override fun onException(exception: Throwable?) {
                    message.value = exception?.message ?: "获取已读信息失败"
                }
            })
    }
}
