/*
 * Hosts the signing board as a child fragment inside a dialog that spans the screen width and sits
 * at the bottom. Cancel only dismisses. Save asks the board to save, and the board's callback
 * passes the resulting string to saveCallBack before the dialog closes.
 */
package com.normelia.module.common.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.normelia.module.common.R
import com.normelia.module.common.canvas.SigningBoardFragment

/**
 * A bottom sheet with the signing board; "保存" hands the saved signature's path to saveCallBack.
 */
class BottomSignatureDialog : DialogFragment() {

    /**
     * Defaults to a no-op, so a save still closes the dialog when no caller has set it; set it
     * before the user can tap save.
     */
    var saveCallBack: (String) -> Unit = {}

    private val signingBoard by lazy { SigningBoardFragment() }

    companion object {
        fun newInstance() = BottomSignatureDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.comm_dialog_bottom_signature, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Replace rather than add, so a recreated view puts the one lazily built board back into
        // the new container instead of stacking a second one.
        childFragmentManager.beginTransaction().replace(R.id.signatureContainer, signingBoard).commit()
        view.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tvSave).setOnClickListener {
            signingBoard.save {
                saveCallBack(it)
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is started, so its size is set here: full width
        // with wrapped height gives a strip along the bottom edge.
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
