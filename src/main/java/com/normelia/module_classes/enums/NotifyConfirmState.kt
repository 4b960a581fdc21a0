/*
 * Notice confirmation states keyed by display label.
 */
package com.normelia.module_classes.enums

enum class NotifyConfirmState(var value: String) {
    CONFIRMED("已确认"),
    UNCONFIRMED("未确认");

    companion object {
        fun getState(name: String): NotifyConfirmState {
            for (notifyConfirmState in values()) {
                if (name == notifyConfirmState.value) return notifyConfirmState
            }
            // Unmatched labels count as UNCONFIRMED, so only an exact 已确认 match confirms.
            return UNCONFIRMED
        }
    }
}
