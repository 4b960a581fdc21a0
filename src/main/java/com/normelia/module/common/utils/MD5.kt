package com.normelia.module.common.utils

import com.blankj.utilcode.util.EncryptUtils

/**
 * The MD5 of the text in upper-case hex (what the server's login expects as the password).
 */
fun String.getStringMD5(): String = EncryptUtils.encryptMD5ToString(this)
