package com.normelia.module.common.widget.kmedia

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import com.normelia.module.common.R

/** Controls of an attachment video in landscape: its title and the back-to-portrait button. */
class AttachLandCtrlLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CtrlLayer(context, attrs, R.layout.comm_kmedia_ctrl_land, Configuration.ORIENTATION_LANDSCAPE)
