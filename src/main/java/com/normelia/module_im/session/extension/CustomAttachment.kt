package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/**
 * Base of the app's custom message attachments: a type code and a data object, sent as
 * `{"type": type, "data": packData()}` and read back by [CustomAttachParser].
 */
abstract class CustomAttachment(val type: Int) : MsgAttachment {

    abstract fun parseData(data: JSONObject?)

    abstract fun packData(): JSONObject

    override fun toJson(send: Boolean): String = CustomAttachParser.packData(type, packData())
}
