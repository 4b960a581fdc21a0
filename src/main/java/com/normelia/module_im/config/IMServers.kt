/*
 * Compile-time constants, copied into each place that uses them.
 */
package com.normelia.module_im.config

const val API_SERVER = "http://nimapi.im.example:89"
const val CHAT_ROOM_API_SERVER = ""
