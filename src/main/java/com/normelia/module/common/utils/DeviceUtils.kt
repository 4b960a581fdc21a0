package com.normelia.module.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

object DeviceUtils {
    private const val KEY_DEVICE_ID = "sf_device_id"

    /**
     * A stable id of this installation: the Android id, or a random one kept in the preferences.
     */
    @SuppressLint("HardwareIds")
    fun getUniqueId(context: Context): String {
        getStringSF(KEY_DEVICE_ID)?.let { return it }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val id = if (androidId.isNullOrBlank()) UUID.randomUUID().toString() else androidId
        setStringSF(KEY_DEVICE_ID, id)
        return id
    }

    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
