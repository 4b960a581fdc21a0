package com.normelia.module_im.uikit.business.session.viewholder

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/**
 * Which view holder shows a custom message: registered per attachment class by the app
 * (SessionHelper.init), read by the message adapter.
 */
object MsgViewHolderFactory {
    /**
     * Keyed by exact class; registering a class again replaces its holder.
     */
    private val holders = HashMap<Class<out MsgAttachment>, Class<out MsgViewHolderBase>>()

    fun register(attachment: Class<out MsgAttachment>, holder: Class<out MsgViewHolderBase>) {
        holders[attachment] = holder
    }

    /** The holder registered for this attachment's class (or one of its superclasses). */
    fun holderOf(attachment: MsgAttachment?): Class<out MsgViewHolderBase>? {
        // Walks up the superclasses and the nearest registered class wins: with only Base
        // registered, an attachment of Sub extends Base gets Base's holder. Interfaces are not
        // searched.
        var type: Class<*>? = attachment?.javaClass
        while (type != null) {
            holders[type]?.let { return it }
            type = type.superclass
        }
        return null
    }
}
