package com.normelia.module.common.utils

import com.blankj.utilcode.util.SPUtils

/**
 * The app's default preferences; a missing string reads as null, a missing number as 0.
 */
fun setStringSF(key: String, value: String) {
    SPUtils.getInstance().put(key, value)
}

fun getStringSF(key: String): String? = SPUtils.getInstance().getString(key, null)

fun setLongSF(key: String, value: Long) {
    SPUtils.getInstance().put(key, value)
}

fun getLongSF(key: String): Long = SPUtils.getInstance().getLong(key, 0L)
