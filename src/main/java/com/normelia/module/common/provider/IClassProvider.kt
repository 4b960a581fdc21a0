package com.normelia.module.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * What the classes module offers other modules through ARouter.
 */
interface IClassProvider : IProvider {
    /**
     * Other modules reach the implementation through ARouter rather than depending on this module.
     */
    fun stopAudio()
}
