/*
 * Maps user role labels to enum values.
 */
package com.normelia.module.common.enums

enum class UserTypeEnum(var type: String) {

    TEACHER("老师"),
    STUDENT("学生"),
    PARENT("家长");

    companion object {
        /**
         * Returns the first role, in declaration order, whose label appears anywhere inside type;
         * if none matches, it returns TEACHER.
         */
        fun getUserType(type: String): UserTypeEnum {
            for (ute in values()) {
                if (type.contains(ute.type)) {
                    return ute
                }
            }
            return  TEACHER
        }
    }

}
