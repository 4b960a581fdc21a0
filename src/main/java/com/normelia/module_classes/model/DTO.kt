/*
 * Mutable data class pairing an account GUID and name with a checked flag, defaulting to empty
 * strings and false.
 */
package com.normelia.module_classes.model

data class DTO(
        var acctGuid: String = "",
        var name: String = "",
        var isChecked: Boolean = false
)
