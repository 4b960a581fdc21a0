/*
 * Shows an image message with Glide and opens the preview screen on tap, handing it the picture's
 * name, link and file.
 */
package com.normelia.module_im.uikit.business.session.viewholder

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.preview.PreviewActivity
import com.normelia.module_im.R
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/** A picture message: the picture; a tap opens it in the preview screen. */
class MsgViewHolderPicture(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private lateinit var ivPicture: ImageView

    override fun getContentResId() = R.layout.chat_message_picture

    override fun inflateContentView() {
        ivPicture = view.findViewById(R.id.ivChatPicture)
    }

    override fun bindContentView() {
        val image = message.attachment as? ImageAttachment ?: return
        // The local file is preferred; the remote url is used only when no path is set.
        Glide.with(context).load(image.path ?: image.url).into(ivPicture)
        ivPicture.setOnClickListener {
            // A null name, url or path is passed on as an empty string.
            PreviewActivity.start(context, arrayListOf(ParamAttach(image.displayName ?: "", image.url ?: "", image.path ?: "")))
        }
    }
}
