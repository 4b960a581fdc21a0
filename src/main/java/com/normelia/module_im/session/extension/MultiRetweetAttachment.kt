package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

/**
 * A forwarded chat record (type 9): the session list shows only its digest, so it carries no data.
 */
class MultiRetweetAttachment : CustomAttachment(9) {
    override fun parseData(data: JSONObject?) {}

    override fun packData(): JSONObject = JSONObject()
}
