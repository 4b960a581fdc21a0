// Stand-in for the NIM SDK's NIMPushClient. Plain: no vendor push service here, so the handler is
// only kept.
package com.netease.nimlib.sdk.mixpush

object NIMPushClient {
    internal var handler: MixPushMessageHandler? = null

    @JvmStatic
    fun registerMixPushMessageHandler(handler: MixPushMessageHandler) {
        this.handler = handler
    }
}
