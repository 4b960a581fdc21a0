/*
 * A two-value marker that tells teacher and student selection apart; it carries no data.
 */
package com.normelia.module.common.enums

enum class SelectedClassEnum {

    TEACHER,

    STUDENT
}
