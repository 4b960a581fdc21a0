/*
 * Groups user entries into two lists, both defaulting to empty rather than null.
 */
package com.normelia.module.common.model

data class UserListModel(
    var parentVOList: List<UserVO> = listOf(),
    var teacherVOList: List<UserVO> = listOf()
)
