package com.normelia.module.common.constant

/**
 * 业务模块清单
 */
val MODULE_LIST = arrayOf(
        "com.normelia.module_im.IMApplication"
)
