package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

/**
 * Turns the JSON of a custom message (`{"type": t, "data": {...}}`) back into its attachment;
 * an unknown type or unreadable JSON gives null.
 */
class CustomAttachParser : MsgAttachmentParser {

    override fun parse(json: String): MsgAttachment? {
        return try {
            val obj = JSON.parseObject(json) ?: return null
            val attachment: CustomAttachment = when (obj.getIntValue(KEY_TYPE)) {
                1 -> HomeworkAttachment()
                2 -> NotifyAttachment()
                20 -> LeaveAttachment()
                21 -> AchievementAttachment()
                else -> return null
            }
            attachment.parseData(obj.getJSONObject(KEY_DATA))
            attachment
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_DATA = "data"

        fun packData(type: Int, data: JSONObject?): String {
            val obj = JSONObject()
            obj[KEY_TYPE] = type
            if (data != null) {
                obj[KEY_DATA] = data
            }
            return obj.toJSONString()
        }
    }
}
