package com.normelia.module_im.mixpush

import android.content.Context
import android.content.Intent
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler

/**
 * A tapped vendor push opens the app at its launcher screen, which goes on to the right page.
 */
class DemoMixPushMessageHandler : MixPushMessageHandler {
    override fun onNotificationClicked(context: Context, payload: Map<String, String>): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return false
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        return true
    }
}
