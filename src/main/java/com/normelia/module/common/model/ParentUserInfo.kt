/*
 * Same fields as ParentData, except its student list holds untyped Any elements.
 */
package com.normelia.module.common.model

data class ParentUserInfo(
    var isSearch: Int = 0,
    var parentGuid: String = "",
    var parentName: String = "",
    var phoneNumber: String = "",
    var studentUserInfoList: List<Any> = listOf()
)
