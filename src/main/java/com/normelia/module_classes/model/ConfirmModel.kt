/*
 * Mutable data class holding one confirmation record; every field defaults to an empty string or
 * zero.
 */
package com.normelia.module_classes.model

data class ConfirmModel(
        var acctGuid : String ="",
        var className : String ="",
        var confirmTime : String ="",
        var fileUrl : String ="",
        var isConfirm : Int =0,
        var name : String ="",
        var notifyId : Int =0,
        var studentName : String =""
)
