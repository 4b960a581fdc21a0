/*
 * Shows a voice message's length and plays or stops it on tap through the list's shared
 * AudioPlayer. The holder must live in a MsgAdapter, since the tap casts its adapter to one.
 */
package com.normelia.module_im.uikit.business.session.viewholder

import android.widget.TextView
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.session.audio.MessageAudioControl
import com.normelia.module_im.uikit.business.session.module.list.MsgAdapter
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.normelia.module_im.uikit.common.util.sys.TimeUtil

/** A voice message: its length; a tap plays it (a second tap stops it). */
class MsgViewHolderAudio(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private lateinit var tvDuration: TextView

    override fun getContentResId() = R.layout.chat_message_audio

    override fun inflateContentView() {
        tvDuration = view.findViewById(R.id.tvChatAudioDuration)
    }

    override fun bindContentView() {
        // Any other attachment leaves the views as they were.
        val audio = message.attachment as? AudioAttachment ?: return
        tvDuration.text = context.getString(R.string.chat_audio_duration, TimeUtil.getSecondsByMilliseconds(audio.duration))
        contentContainer.setOnClickListener {
            val player = (adapter as MsgAdapter).audioPlayer
            // One player serves the whole list. A tap on any voice message while one is playing
            // only stops it, and a second tap starts the tapped one.
            if (player.isPlaying) {
                player.stop()
            } else {
                // A message with no local file does nothing on tap.
                val path = audio.path ?: return@setOnClickListener
                player.setDataSource(path)
                // Plays on the stream type chosen by MessageAudioControl.
                player.start(MessageAudioControl.getInstance(context).streamType)
            }
        }
    }

    override fun leftBackground() = R.drawable.chat_bubble_left

    override fun rightBackground() = R.drawable.chat_bubble_right
}
