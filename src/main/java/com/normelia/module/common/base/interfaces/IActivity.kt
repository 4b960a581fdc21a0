/*
 * Contract for activities set up by the shared lifecycle callbacks: on creation they call
 * initView, then initData, then register with EventBus when useEventBus returns true.
 */
package com.normelia.module.common.base.interfaces

import android.os.Bundle
import androidx.annotation.LayoutRes

interface IActivity : IToolbar {

    /**
     * 初始化布局资源文件，layoutId
     *
     * @return layoutId
     */
    @LayoutRes
    fun initLayout(): Int

    /**
     * 初始化控件
     *
     * @param savedInstanceState 状态信息
     */
    fun initView(savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    fun initData()

    /**
     * 是否使用EventBus
     */
    fun useEventBus(): Boolean

    /**
     * 是否使用DataBinding
     */
    fun useDataBinding(): Boolean

}
