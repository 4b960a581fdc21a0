/*
 * Resolves a member label string to its member category by exact, case-sensitive comparison, and
 * returns NULL when nothing matches.
 */
package com.normelia.module_im.session.enums

enum class MemberType(val type: String) {
    TEACHER("老师"),
    PARENT("家长"),
    STUDENT("学生"),
    NULL("");

    companion object {
        fun getType(type: String): MemberType {
            MemberType.values().forEach {
                if (type == it.type) return it
            }
            return NULL
        }
    }
}
