package com.normelia.module_im.chatroom

/**
 * The chat rooms' customisation: where their message types get registered (none: the app has no
 * chat rooms yet).
 */
object ChatRoomSessionHelper {
    fun init() {
    }
}
