// Stand-in for the NIM SDK's NIMPushClient. Plain: no vendor push service here, so no handler is
// ever told of a tapped push.
package com.netease.nimlib.sdk.mixpush

object NIMPushClient {
    @JvmStatic
    fun registerMixPushMessageHandler(handler: MixPushMessageHandler) {}
}
