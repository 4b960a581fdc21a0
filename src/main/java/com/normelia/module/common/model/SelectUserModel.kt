/*
 * Holds one selectable user; by default an entry can be deleted and is not the add button.
 */
package com.normelia.module.common.model

data class SelectUserModel(
    val accid: String = "",
    val name: String = "",
    val canDelete: Boolean = true,
    val isAddBtn: Boolean = false
)
