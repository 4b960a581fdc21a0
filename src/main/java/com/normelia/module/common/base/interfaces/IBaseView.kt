/*
 * View contract: inherits click handling and adds a widget-click callback, progress display with
 * or without a message, and hiding.
 */
package com.normelia.module.common.base.interfaces

import android.view.View

interface IBaseView: View.OnClickListener {

    /**
     * 控件响应
     * @param view 控件
     */
    fun onWidgetClick(view: View?)

    /**
     * 显示进度条
     */
    fun showProgress()

    fun showProgress(msg: String)


    /**
     * 隐藏进度条
     */
    fun hideProgress()

}
