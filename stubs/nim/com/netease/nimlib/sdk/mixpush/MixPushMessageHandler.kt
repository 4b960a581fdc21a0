// Stand-in for the NIM SDK's MixPushMessageHandler: the app's answer to a tapped vendor push.
package com.netease.nimlib.sdk.mixpush

import android.content.Context

interface MixPushMessageHandler {
    /** A push notification was tapped; true when the app opened what it shows itself. */
    fun onNotificationClicked(context: Context, payload: Map<String, String>): Boolean
}
