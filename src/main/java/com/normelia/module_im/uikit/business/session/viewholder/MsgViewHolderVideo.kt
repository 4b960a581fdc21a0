/*
 * Shows a video message's thumbnail and length, and opens the preview screen on tap with the
 * video's name, link and file.
 */
package com.normelia.module_im.uikit.business.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.preview.PreviewActivity
import com.normelia.module_im.R
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.normelia.module_im.uikit.common.util.sys.TimeUtil

/** A video message: its first frame and length; a tap plays it in the preview screen. */
class MsgViewHolderVideo(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private lateinit var ivThumb: ImageView
    private lateinit var tvDuration: TextView

    override fun getContentResId() = R.layout.chat_message_video

    override fun inflateContentView() {
        ivThumb = view.findViewById(R.id.ivChatVideoThumb)
        tvDuration = view.findViewById(R.id.tvChatVideoDuration)
    }

    override fun bindContentView() {
        val video = message.attachment as? VideoAttachment ?: return
        // Glide loads the frame from the local file when there is one, else from the url.
        Glide.with(context).load(video.path ?: video.url).into(ivThumb)
        val seconds = TimeUtil.getSecondsByMilliseconds(video.duration)
        // The format receives whole minutes and the leftover seconds: 125 seconds gives 2 and 5.
        tvDuration.text = context.getString(R.string.chat_video_duration, seconds / 60, seconds % 60)
        ivThumb.setOnClickListener {
            // Null fields go on to the preview as empty strings.
            PreviewActivity.start(context, arrayListOf(ParamAttach(video.displayName ?: "", video.url ?: "", video.path ?: "")))
        }
    }
}
