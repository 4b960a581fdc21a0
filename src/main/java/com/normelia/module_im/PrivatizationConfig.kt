/*
 * Loads IM private-deployment settings from serverConfig.properties once, on first use, and
 * exposes them as the app key and a ServerAddresses object built from those values.
 */
package com.normelia.module_im

import com.netease.nimlib.sdk.ServerAddresses
import com.normelia.module_im.common.util.getProperties
import java.util.Properties

/**
 *   描述：im 私有化参数配置
 * */
object PrivatizationConfig {

    private val props: Properties by lazy { getProperties("serverConfig.properties") }

    /**
     * The custom getter builds a new ServerAddresses on every access instead of caching one.
     */
    val serverAddresses: ServerAddresses get() = readServerAddresses()

    val appKey: String get() = props.getProperty("appKey")

    private fun readServerAddresses(): ServerAddresses = ServerAddresses().also {
        it.module = props.getProperty("module")
        it.lbs = props.getProperty("lbs")
        it.defaultLink = props.getProperty("defaultLink")
        it.nosUploadLbs = props.getProperty("nosUploadLbs")
        it.nosUploadDefaultLink = props.getProperty("nosUploadDefaultLink")
        it.nosDownloadUrlFormat = props.getProperty("nosDownloadUrlFormat")
        it.nosUpload = props.getProperty("nosUpload")
        // Any value other than "true", ignoring case, gives false.
        it.nosSupportHttps = props.getProperty("nosSupportHttps").toBoolean()
    }
}
