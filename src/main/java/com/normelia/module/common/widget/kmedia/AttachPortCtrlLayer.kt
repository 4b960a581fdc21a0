package com.normelia.module.common.widget.kmedia

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import com.normelia.module.common.R

/** Controls of an attachment video in portrait: the full-screen button. */
class AttachPortCtrlLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CtrlLayer(context, attrs, R.layout.comm_kmedia_ctrl_port, Configuration.ORIENTATION_PORTRAIT)
