// Stands in for the app's own alert dialog helper, missing from the first commit: written from its callers.
package com.normelia.module.common.widget

import android.content.Context
import android.view.View

/**
 * A chainable alert: `AlertDialog(context).builder().setTitle(…).setMsg(…).setPositiveButton(…) {…}.show()`.
 * A button runs its listener, then the dialog closes.
 */
class AlertDialog(private val context: Context) {
    private lateinit var builder: androidx.appcompat.app.AlertDialog.Builder
    private var dialog: androidx.appcompat.app.AlertDialog? = null

    fun builder(): AlertDialog = apply { builder = androidx.appcompat.app.AlertDialog.Builder(context) }

    fun setTitle(title: String): AlertDialog = apply { builder.setTitle(title) }

    fun setMsg(msg: String): AlertDialog = apply { builder.setMessage(msg) }

    fun setCancelable(cancelable: Boolean): AlertDialog = apply { builder.setCancelable(cancelable) }

    fun setPositiveButton(text: String, listener: View.OnClickListener): AlertDialog =
            apply { builder.setPositiveButton(text) { _, which -> listener.onClick(dialog?.getButton(which)) } }

    fun setNegativeButton(text: String, listener: View.OnClickListener): AlertDialog =
            apply { builder.setNegativeButton(text) { _, which -> listener.onClick(dialog?.getButton(which)) } }

    fun show() {
        dialog = builder.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
