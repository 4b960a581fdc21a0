package com.normelia.module.common.model

/**
 * A custom system notification from the server: type 1 homework, 2 notice, 3 leave, 4 score,
 * 5 message record; data carries the changed object and its state label.
 */
data class CustomMsgModel(
        var type: Int = 0,
        var data: MsgDataModel = MsgDataModel()
)
