// Stands in for the app's own fingerprint prompt, missing from the first commit: written from its callers.
package com.normelia.module.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.normelia.module.common.R

/**
 * The prompt shown while a fingerprint is being read: a fingerprint icon above a line of text that
 * the caller updates ([setText]). Back closes it; a touch outside does not.
 */
class FingerprintDialog(context: Context) : Dialog(context) {

    private val textView: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.comm_dialog_fingerprint)
        // Only a touch outside is blocked. The dialog stays cancelable, so Back still closes it.
        setCanceledOnTouchOutside(false)
        // Looked up after setContentView; before it the view does not exist.
        textView = findViewById(R.id.fingerprintText)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
