/*
 * Startup hook that BaseApplication calls on each reflectively created module class.
 */
package com.normelia.module.common.base.interfaces

import com.normelia.module.common.base.BaseApplication

interface IApplication {
    fun onCreate(baseApplication: BaseApplication)
}
