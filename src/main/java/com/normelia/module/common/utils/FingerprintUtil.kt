// Stands in for the app's own fingerprint helper, missing from the first commit: written from its callers.
package com.normelia.module.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Fingerprint helpers.
 */
object FingerprintUtil {

    /** Opens the system security settings, where fingerprints are enrolled (the settings home if absent). */
    fun openFingerPrintSettingPage(context: Context) {
        try {
            context.startActivity(settingsIntent(context, Settings.ACTION_SECURITY_SETTINGS))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(settingsIntent(context, Settings.ACTION_SETTINGS))
        }
    }

    private fun settingsIntent(context: Context, action: String) = Intent(action).apply {
        if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
