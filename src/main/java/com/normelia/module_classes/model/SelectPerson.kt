/*
 * Pairs a fixed guid and name with mutable isSelected and canCancel flags, defaulting to false and
 * true.
 */
package com.normelia.module_classes.model

data class SelectPerson(
    val guid:String,
    val name:String,
    var isSelected: Boolean = false,
    var canCancel :Boolean = true
)
