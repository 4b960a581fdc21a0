/*
 * A dialog item action that removes its captured message from the given panel by calling
 * deleteItem with the flag set to true.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module_im.uikit.common.ui.dialog.CustomAlertDialog

internal class DeleteItemClickListener(
    private val panel: MessageListPanelEx,
    private val selectedItem: IMMessage
) : CustomAlertDialog.onSeparateItemClickListener {
    override fun onClick() {
        panel.deleteItem(selectedItem, true)
    }
}
