/*
 * Fragment counterpart of IActivity with the same layout, view, data, EventBus and DataBinding
 * hooks, but without IToolbar's toolbar methods.
 */
package com.normelia.module.common.base.interfaces

import android.os.Bundle
import androidx.annotation.LayoutRes

interface IFragment {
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
     * Whether the fragment registers with EventBus.
     */
    fun useEventBus(): Boolean



    /**
     * 是否使用DataBinding
     */
    fun useDataBinding(): Boolean
}
