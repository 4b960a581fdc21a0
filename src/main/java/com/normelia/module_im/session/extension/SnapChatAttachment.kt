package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

/**
 * A read-once (burn after reading) message (type 6): the session list shows only its digest, so it carries no data.
 */
class SnapChatAttachment : CustomAttachment(6) {
    override fun parseData(data: JSONObject?) {}

    override fun packData(): JSONObject = JSONObject()
}
