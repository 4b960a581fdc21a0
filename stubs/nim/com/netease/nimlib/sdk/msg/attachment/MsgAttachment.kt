// Stand-in for the NIM SDK's MsgAttachment: what a message carries besides its text.
package com.netease.nimlib.sdk.msg.attachment

import java.io.Serializable

interface MsgAttachment : Serializable {
    /** The attachment as the JSON text the cloud stores and the receivers parse. */
    fun toJson(send: Boolean): String
}
