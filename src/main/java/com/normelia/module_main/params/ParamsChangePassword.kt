/*
 * Request body carrying the old and new passwords plus the user's guid.
 */
package com.normelia.module_main.params

data class ParamsChangePassword(
    var oldPassword: String = "",
    var newPassword: String = "",
    var guid: String = ""
)
