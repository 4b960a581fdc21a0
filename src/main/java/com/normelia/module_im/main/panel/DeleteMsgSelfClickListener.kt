/*
 * A dialog item action that asks the NIM message service to delete its captured message for the
 * current user, then updates the panel according to the result. The message leaves the panel only
 * on success. A failure shows a toast with the error code, and an exception is only logged, so the
 * list stays unchanged in both cases.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.common.ToastHelper
import com.normelia.module_im.uikit.common.ui.dialog.CustomAlertDialog
import com.normelia.module_im.uikit.common.util.log.sdk.wrapper.NimLog

internal class DeleteMsgSelfClickListener(
    private val panel: MessageListPanelEx,
    private val selectedItem: IMMessage
) : CustomAlertDialog.onSeparateItemClickListener {
    override fun onClick() {
        NIMClient.getService(MsgService::class.java).deleteMsgSelf(selectedItem, "")
            .setCallback(object : RequestCallback<Long?> {
                override fun onSuccess(param: Long?) {
                    // Removing the item here, rather than before the request, keeps the panel in
                    // step with what the service reported.
                    panel.deleteItem(selectedItem, true)
                }

                override fun onFailed(code: Int) {
                    // The text is the panel activity's localized failure string followed by ",
                    // code=" and the integer the service returned.
                    ToastHelper.showToast(
                        NimUIKit.getContext(),
                        panel.container!!.activity.getString(R.string.delete_msg_self_failed)
                                + ", code=" + code
                    )
                }

                override fun onException(exception: Throwable?) {
                    NimLog.i("delete msg self", exception?.message)
                }
            })
    }
}
