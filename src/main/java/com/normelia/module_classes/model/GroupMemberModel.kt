/*
 * Holds two DTO lists, parentDTO and studentDTO, each empty unless given.
 */
package com.normelia.module_classes.model

data class GroupMemberModel(
    var parentDTO: List<DTO> = listOf(),
    var studentDTO: List<DTO> = listOf()
)
