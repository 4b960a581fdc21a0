/*
 * Homework states keyed by their display label; getHomeworkState turns a possibly null label into
 * a state.
 */
package com.normelia.module_classes.enums

enum class HomeworkState(var state: String) {
    UNPAID("未交"),
    WAITING_APPROVAL("待批"),
    APPROVED("已批"),
    NO_CORRECTION("未订正"),
    CORRECTION("已订正");

    companion object {
        fun getHomeworkState(state: String?): HomeworkState {
            for (homeworkState in values()) {
                if (state == homeworkState.state) return homeworkState
            }
            // A null or unmatched label yields UNPAID rather than failing.
            return UNPAID
        }
    }
}
