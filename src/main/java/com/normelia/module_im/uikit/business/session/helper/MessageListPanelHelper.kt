package com.normelia.module_im.uikit.business.session.helper

/** Tells the open message lists about changes made elsewhere on this device (a cleared history). */
class MessageListPanelHelper private constructor() {

    interface LocalMessageObserver {
        /** The conversation with [account] (an account or a team id) was cleared. */
        fun onClearMessages(account: String)
    }

    private val observers = ArrayList<LocalMessageObserver>()

    fun registerObserver(observer: LocalMessageObserver, register: Boolean) {
        if (register) {
            // Registering the same observer twice keeps one entry, so a single unregister removes
            // it.
            if (observer !in observers) observers.add(observer)
        } else {
            observers.remove(observer)
        }
    }

    fun notifyClearMessages(account: String) {
        // Iterates over a copy, so an observer may unregister during the call without breaking the
        // loop.
        ArrayList(observers).forEach { it.onClearMessages(account) }
    }

    companion object {
        private val instance = MessageListPanelHelper()

        @JvmStatic
        fun getInstance(): MessageListPanelHelper = instance
    }
}
