/*
 * Maps display labels to message action types; getMsgEnum does a linear exact-match lookup and
 * falls back to STATUS_CHANGE for any unknown label.
 */
package com.normelia.module.common.enums

enum class CustomMsgEnum(var type: String) {
    //新增
    CREATE("新增"),
    DELETE("删除"),
    UPDATE("修改"),
    STATUS_CHANGE("状态变更"),
    //分享
    SHARE("分享");

    companion object {
        fun getMsgEnum(type: String): CustomMsgEnum {
            for (cme in values()) {
                if (cme.type == type) {
                    return cme
                }
            }
            return STATUS_CHANGE
        }

    }
}
