package com.normelia.module_im.uikit.business.session.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/**
 * The content of one message row: the message adapter builds the row (avatar, name, a frame on
 * the left or right), then this inflates its layout into the frame and binds the message to it.
 * One subclass per kind of message; subclasses need the constructor (adapter).
 */
abstract class MsgViewHolderBase(val adapter: BaseMultiItemFetchLoadAdapter<*, *>) {
    /** The whole row (content included). */
    lateinit var view: View
    /**
     * Set by create; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Set by bind before bindContentView, which reads it.
     */
    lateinit var message: IMMessage
    /** The frame the content layout is inflated into; its background is the bubble. */
    lateinit var contentContainer: ViewGroup

    /**
     * Inflated into contentContainer by create.
     */
    abstract fun getContentResId(): Int

    /** Looks the content's views up in [view]. */
    abstract fun inflateContentView()

    /** Shows [message] in the content's views. */
    abstract fun bindContentView()

    /** Bubble of a received message (0: none). */
    open fun leftBackground(): Int = 0

    /** Bubble of a sent message (0: none). */
    open fun rightBackground(): Int = 0

    /** Called once by the adapter with the row and the frame of the content. */
    fun create(row: View, container: ViewGroup) {
        view = row
        context = row.context
        contentContainer = container
        // Attached to the frame, and before inflateContentView, whose lookups search view.
        LayoutInflater.from(context).inflate(getContentResId(), container, true)
        inflateContentView()
    }

    /** Called by the adapter for each message shown in the row; [received]: on the left. */
    fun bind(message: IMMessage, received: Boolean) {
        this.message = message
        val background = if (received) leftBackground() else rightBackground()
        // Cleared when 0, so a recycled frame keeps no bubble from before.
        if (background != 0) contentContainer.setBackgroundResource(background) else contentContainer.background = null
        bindContentView()
    }
}
