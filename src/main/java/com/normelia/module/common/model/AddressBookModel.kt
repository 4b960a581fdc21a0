package com.normelia.module.common.model

/**
 * One teacher, student or parent of a class address book.
 */
data class AddressBookModel(
        var userGuid: String = "",
        var userName: String = "",
        var isSelected: Boolean = false,
        var isEnable: Boolean = true
)
