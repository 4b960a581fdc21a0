/*
 * Lets an activity expose its Toolbar, which may be null, and set it up.
 */
package com.normelia.module.common.base.interfaces

import androidx.appcompat.widget.Toolbar

interface IToolbar {
    fun getIToolbar(): Toolbar?
    fun initToolbar()
}
