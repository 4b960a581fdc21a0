package com.normelia.module_im.uikit.common.fragment

import androidx.fragment.app.Fragment

/**
 * The UIKit's fragment base: a fragment that knows the container it is added into.
 */
open class TFragment : Fragment() {
    /**
     * Zero until set. It lives only in this instance.
     */
    private var containerId = 0

    fun getContainerId(): Int = containerId

    fun setContainerId(containerId: Int) {
        this.containerId = containerId
    }
}
