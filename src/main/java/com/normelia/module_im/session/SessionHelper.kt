package com.normelia.module_im.session

/**
 * The chat sessions' customisation: where the custom message types, their view holders and the
 * session actions get registered (none yet).
 */
object SessionHelper {
    fun init() {
    }
}
