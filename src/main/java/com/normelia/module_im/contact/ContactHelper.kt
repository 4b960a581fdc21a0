package com.normelia.module_im.contact

/**
 * The contact lists' customisation: where their click handlers get registered (none yet).
 */
object ContactHelper {
    fun init() {
    }
}
