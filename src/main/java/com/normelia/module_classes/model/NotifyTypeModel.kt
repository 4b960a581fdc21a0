/*
 * Splits ConfirmModel entries into a confirmed list and an unconfirmed list, both empty by
 * default.
 */
package com.normelia.module_classes.model

data class NotifyTypeModel(
    var confirmList: List<ConfirmModel> = listOf(),
    var unConfirmList: List<ConfirmModel> = listOf(),
)
