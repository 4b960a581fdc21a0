/*
 * Notice list scopes, told apart only by name and order.
 */
package com.normelia.module_classes.enums

enum class NotifyEnum {
    MINE,
    ALL,
    UNCONFIRMED,
    STUDENT_ALL
}
