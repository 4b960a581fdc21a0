/*
 * Maps a label string to its group category by exact match, and returns NULL when no constant's
 * label matches.
 */
package com.normelia.module_im.session.enums

enum class GroupType(val type: String){
    TEACHER("老师"),
    PARENT("家长"),
    STUDENT("学生"),
    STAFF("教职工"),
    NULL("未知");

    companion object {
        fun getType(type: String): GroupType {
            GroupType.values().forEach {
                if (type==it.type) return it
            }
            return NULL
        }
    }
}
