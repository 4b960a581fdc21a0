package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

/**
 * A whiteboard message (type 4): the session list shows only its digest, so it carries no data.
 */
class RTSAttachment : CustomAttachment(4) {
    override fun parseData(data: JSONObject?) {}

    override fun packData(): JSONObject = JSONObject()
}
