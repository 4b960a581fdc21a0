package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

/**
 * A sticker message (type 5): the session list shows only its digest, so it carries no data.
 */
class StickerAttachment : CustomAttachment(5) {
    override fun parseData(data: JSONObject?) {}

    override fun packData(): JSONObject = JSONObject()
}
