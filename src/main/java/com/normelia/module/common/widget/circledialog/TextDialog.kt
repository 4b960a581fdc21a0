package com.normelia.module.common.widget.circledialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.normelia.module.common.R

/**
 * A dialog with a title, a text and up to two buttons; each button closes it after its listener.
 */
class TextDialog : DialogFragment() {
    private var title = ""
    private var text = ""
    private var negative: Pair<String, View.OnClickListener?>? = null
    private var positive: Pair<String, View.OnClickListener?>? = null
    private var titleColor: Int? = null
    private var textColor: Int? = null
    private var backgroundColor: Int? = null
    private var negativeTextColor: Int? = null

    class Builder {
        private val dialog = TextDialog()

        fun setTitle(title: String) = apply { dialog.title = title }
        fun setText(text: String) = apply { dialog.text = text }
        fun setNegative(text: String, listener: View.OnClickListener?) = apply { dialog.negative = text to listener }
        fun setPositive(text: String, listener: View.OnClickListener) = apply { dialog.positive = text to listener }
        fun setTitleColor(color: Int) = apply { dialog.titleColor = color }
        fun setTextColor(color: Int) = apply { dialog.textColor = color }
        fun setBackgroundColor(color: Int) = apply { dialog.backgroundColor = color }
        fun setNegativeTextColor(color: Int) = apply { dialog.negativeTextColor = color }

        fun show(fragmentManager: FragmentManager) = dialog.show(fragmentManager, "TextDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.comm_dialog_text, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        backgroundColor?.let { dialog?.window?.setBackgroundDrawable(ColorDrawable(it)) }
        view.findViewById<TextView>(R.id.tvDialogTitle).apply {
            text = title
            titleColor?.let { setTextColor(it) }
        }
        view.findViewById<TextView>(R.id.tvDialogText).apply {
            text = this@TextDialog.text
            textColor?.let { setTextColor(it) }
        }
        button(view.findViewById(R.id.tvNegative), negative)
        negativeTextColor?.let { view.findViewById<TextView>(R.id.tvNegative).setTextColor(it) }
        button(view.findViewById(R.id.tvPositive), positive)
    }

    private fun button(view: TextView, button: Pair<String, View.OnClickListener?>?) {
        view.visibility = if (button == null) View.GONE else View.VISIBLE
        view.text = button?.first
        view.setOnClickListener {
            button?.second?.onClick(it)
            dismiss()
        }
    }
}
