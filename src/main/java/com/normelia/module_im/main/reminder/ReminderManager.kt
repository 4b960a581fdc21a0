package com.normelia.module_im.main.reminder

/**
 * Keeps the unread total of the conversations and tells the registered screens (the main screen's
 * messages tab) when it changes.
 */
class ReminderManager private constructor() {

    /** Told the new unread total. */
    fun interface UnreadNumChangedCallback {
        fun onUnreadNumChanged(unreadNum: Int)
    }

    private val callbacks = mutableListOf<UnreadNumChangedCallback>()

    var sessionUnreadNum = 0
        private set

    fun updateSessionUnreadNum(unreadNum: Int) {
        sessionUnreadNum = unreadNum
        callbacks.toList().forEach { it.onUnreadNumChanged(unreadNum) }
    }

    fun registerUnreadNumChangedCallback(callback: UnreadNumChangedCallback, register: Boolean) {
        if (register) callbacks.add(callback) else callbacks.remove(callback)
    }

    companion object {
        private val instance = ReminderManager()

        @JvmStatic
        fun getInstance(): ReminderManager = instance
    }
}
