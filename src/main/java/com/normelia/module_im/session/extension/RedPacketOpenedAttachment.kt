package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_im.uikit.api.NimUIKit

/**
 * Someone opened a red packet (type 8), data `{"sendAccount": ..., "openAccount": ...}`.
 */
class RedPacketOpenedAttachment : CustomAttachment(8) {
    var sendAccount: String? = null
    var openAccount: String? = null

    override fun parseData(data: JSONObject?) {
        sendAccount = data?.getString("sendAccount")
        openAccount = data?.getString("openAccount")
    }

    override fun packData(): JSONObject = JSONObject().apply {
        put("sendAccount", sendAccount)
        put("openAccount", openAccount)
    }

    /** "A领取了B的红包", with 你 for the signed-in account. */
    fun getDesc(sessionType: SessionTypeEnum, contactId: String): String = name(openAccount) + "领取了" + name(sendAccount) + "的红包"

    private fun name(account: String?): String =
            if (account == NimUIKit.getAccount()) "你" else NimUIKit.getUserInfoProvider().getUserInfo(account)?.name ?: account.orEmpty()
}
