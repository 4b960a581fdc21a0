package com.normelia.module_im

/**
 * Where the app-wide IM observers are registered (true) or removed (false). There are none yet:
 * the server's custom notifications are taken by the session list, and the online status by the
 * screens that handle a kick-out.
 */
object IMInitManager {
    /**
     * This does nothing with either value.
     */
    fun init(register: Boolean) {
    }
}
