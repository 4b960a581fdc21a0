package com.normelia.module.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * What the IM module offers other modules through ARouter.
 */
interface IIMProvider : IProvider {
    /**
     * Other modules reach the implementation through ARouter rather than depending on this module.
     */
    fun logout()
}
