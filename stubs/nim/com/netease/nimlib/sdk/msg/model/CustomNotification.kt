// Stand-in for the NIM SDK's CustomNotification: a system notice with the sender's own content (JSON).
package com.netease.nimlib.sdk.msg.model

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.Serializable

class CustomNotification : Serializable {
    /** The receiving account (P2P) or team. */
    var sessionId: String? = null
    var sessionType: SessionTypeEnum = SessionTypeEnum.P2P
    var fromAccount: String? = null
    var content: String? = null
    var time: Long = 0

    override fun toString() = "CustomNotification($sessionType $sessionId from $fromAccount: $content)"
}
