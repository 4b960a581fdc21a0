/*
 * Fields for confirming a notice; isConfirm is an Int flag that defaults to 0.
 */
package com.normelia.module_classes.params

data class ParamsConfirmNotify(
    var isConfirm: Int = 0,
    var notifyId: Long = 0,
    var fileGuid: String = "",
    var fileName: String = "",
    var acctGuid: String = ""
)
