/*
 * Holds a tid, account, description and label flag as read-only values; every field has a default,
 * so it can be built with no arguments.
 */
package com.normelia.module_im.session.model

data class AckMsgModel(
    val tid: String="",
    val account: String="",
    val desc: String="",
    val isLabel: Boolean = false)
