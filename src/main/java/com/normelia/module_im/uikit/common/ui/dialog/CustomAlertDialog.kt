package com.normelia.module_im.uikit.common.ui.dialog

import android.app.AlertDialog
import android.content.Context

/** A menu dialog: a list of items, each doing its own action when tapped. */
class CustomAlertDialog(private val context: Context) {
    interface onSeparateItemClickListener {
        fun onClick()
    }

    /**
     * Items show in the order added. A tap runs the item at that index.
     */
    private val items = ArrayList<Pair<String, onSeparateItemClickListener>>()

    fun addItem(title: String, listener: onSeparateItemClickListener) {
        items.add(title to listener)
    }

    fun show() {
        // AlertDialog closes after a list item is tapped.
        AlertDialog.Builder(context)
            .setItems(items.map { it.first }.toTypedArray()) { _, which -> items[which].second.onClick() }
            .show()
    }
}
