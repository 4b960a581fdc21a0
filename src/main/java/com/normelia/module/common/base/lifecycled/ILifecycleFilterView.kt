package com.normelia.module.common.base.lifecycled

/**
 * 过滤界面生命周期监听
 * 无监听方法
 */
interface ILifecycleFilterView {

}
