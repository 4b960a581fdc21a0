/*
 * A dialog item action that, when clicked, asks the NIM message service to cancel the upload of
 * the attachment on the message it was built with.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module_im.uikit.common.ui.dialog.CustomAlertDialog

internal class CancelUploadItemClickListener(
    private val selectedItem: IMMessage
) : CustomAlertDialog.onSeparateItemClickListener {
    override fun onClick() {
        NIMClient.getService(MsgService::class.java)
            .cancelUploadAttachment(selectedItem)
    }
}
