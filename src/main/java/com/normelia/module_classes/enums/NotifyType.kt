/*
 * Two notice confirmation flags with no label, unlike NotifyConfirmState.
 */
package com.normelia.module_classes.enums

enum class NotifyType {
    UNCONFIRMED,
    CONFIRMED
}
