// Stand-in for the NIM SDK's CustomNotification: a system notice with the sender's own content (JSON).
package com.netease.nimlib.sdk.msg.model

import java.io.Serializable

/**
 * Carries only content; the SDK's also carries sender and session.
 */
class CustomNotification : Serializable {
    var content: String? = null

    override fun toString() = "CustomNotification($content)"
}
