/*
 * Wraps the NetEase IM SDK calls behind a person's chat settings and publishes the results through
 * LiveData. Message-notification state is read synchronously into isNeedMessageNotify and changed
 * asynchronously, with the field rolled back on failure. Sticky state lives as a bit in the tag of
 * the P2P recent contact. getIsSticky reads that bit into isSticky, and updateSticky sets or
 * clears it, creating an empty contact when needed.
 */
package com.normelia.module_im.session.viewModel

import androidx.lifecycle.MutableLiveData

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.uikit.common.CommonUtil

class AdvancedPersonInfoViewModel : BaseViewModel() {
    /**
     * Success in setMessageNotify leaves this untouched; only the failure paths change it, to the
     * opposite of the requested value.
     */
    var isNeedMessageNotify = MutableLiveData<Boolean>()
    var isSticky = MutableLiveData<Boolean>()


    fun setMessageNotify(account: String, notify: Boolean) {
        NIMClient.getService(FriendService::class.java)
                .setMessageNotify(account, notify)
                .setCallback(object : RequestCallback<Void?> {
                    override fun onSuccess(param: Void?) {
                        message.value = "设置成功"
                    }

                    // Setting !notify undoes the requested change, so an observer bound to this
                    // field flips back; onException does the same.
                    override fun onFailed(code: Int) {
                        message.value = "设置失败"
                        isNeedMessageNotify.value = !notify
                    }

                    override fun onException(exception: Throwable?) {
                        message.value = "设置失败"
                        isNeedMessageNotify.value = !notify
                    }
                })
    }

    fun isNeedMessageNotify(account: String) {
        isNeedMessageNotify.value = NIMClient.getService(FriendService::class.java)
                .isNeedMessageNotify(account)
    }

    /**
     * Turning sticky off when no recent contact exists does nothing, while turning it on then
     * creates a contact instead of tagging one.
     */
    fun updateSticky(checkState: Boolean, sessionId: String) {
        var contact =
                NIMClient.getService(MsgService::class.java)
                        .queryRecentContact(sessionId, SessionTypeEnum.P2P)
        if (checkState){
            if (contact == null) {
                // 无会话时创建带置顶标记(1L)的空会话
                NIMClient.getService(MsgService::class.java)
                        .createEmptyRecentContact(sessionId, SessionTypeEnum.P2P, CommonUtil.RECENT_TAG_STICKY, System.currentTimeMillis(), true)
            }else {
                // The tag is changed on the in-memory contact first and then handed to
                // updateRecentAndNotify, so swapping these two lines would pass the old tag.
                CommonUtil.addStickyTag(contact)
                NIMClient.getService(MsgService::class.java).updateRecentAndNotify(contact)
            }
        }else {
            if (contact != null) {
                CommonUtil.removeStickTag(contact)
                NIMClient.getService(MsgService::class.java).updateRecentAndNotify(contact)
            }
        }
    }

    fun getIsSticky(sessionId: String) {

        var contact =
                NIMClient.getService(MsgService::class.java)
                        .queryRecentContact(sessionId, SessionTypeEnum.P2P)
        // A missing recent contact counts as not sticky.
        isSticky.value = (contact != null && isTagSet(contact, CommonUtil.RECENT_TAG_STICKY))
    }

    /**
     * Checks that every bit of tag is set in recent.tag: with a mask of 1, a tag of 5 gives 5 and
     * 1 = 1, true, while 4 gives 0, false.
     */
    private fun isTagSet(recent: RecentContact, tag: Long): Boolean {
        return (recent.tag and tag) == tag
    }
}
