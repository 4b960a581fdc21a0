/*
 * Declares shared API version string constants and a version key.
 */
package com.normelia.module.common.constant

const val API_VERSION = "1.0"
const val API_VERSION_KEY = "api-ver."
const val API_LOGIN_VERSION = "1.1"
