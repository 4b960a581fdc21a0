/*
 * Loads key-value settings from a named asset file into a Properties object and returns it, even
 * if reading fails.
 */
package com.normelia.module_im.common.util

import com.normelia.module.common.base.BaseApplication
import com.orhanobut.logger.Logger

import java.util.Properties

// 获取配置
fun getProperties(fileName: String): Properties {
    val properties = Properties()
    // 读取配置文件
    try {
        BaseApplication.context.assets.open(fileName).use { properties.load(it) }
    } catch (e: Exception) {
        // A missing or unreadable file is only logged, so callers get an empty or partly loaded
        // set instead of an exception.
        Logger.i(e.message ?: "")
    }

    return properties
}
