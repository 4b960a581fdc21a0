// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText

object DialogController {
    /**
     * Asks for a text, prefilled with [text]. OK hands [enterClick] the OK button with the typed text
     * as its tag; cancel hands [cancelClick] the cancel button.
     */
    @JvmStatic
    fun showInputTextDialog(activity: Activity, text: String?, enterClick: View.OnClickListener?, cancelClick: View.OnClickListener?): Dialog {
        val input = EditText(activity).apply {
            setText(text ?: "")
            setSelection(this.text.length)
        }
        val dialog = AlertDialog.Builder(activity).setView(input)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { button ->
                dialog.dismiss()
                button.tag = input.text.toString()
                enterClick?.onClick(button)
            }
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { button ->
                dialog.dismiss()
                cancelClick?.onClick(button)
            }
        }
        dialog.show()
        return dialog
    }
}
