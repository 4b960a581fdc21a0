package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

/**
 * A red packet message (type 7): the session list shows only its digest, so it carries no data.
 */
class RedPacketAttachment : CustomAttachment(7) {
    override fun parseData(data: JSONObject?) {}

    override fun packData(): JSONObject = JSONObject()
}
