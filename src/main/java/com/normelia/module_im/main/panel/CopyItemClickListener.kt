/*
 * A dialog item action that passes its captured message to the panel's item event listener so the
 * listener can copy it.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module_im.uikit.common.ui.dialog.CustomAlertDialog

internal class CopyItemClickListener(
    private val listener: MessageListPanelEx.MsgItemEventListener,
    private val item: IMMessage
) : CustomAlertDialog.onSeparateItemClickListener {
    override fun onClick() {
        listener.onCopyMessageItem(item)
    }
}
