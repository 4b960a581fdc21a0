package com.normelia.module_im.uikit.business.session.audio

import android.content.Context
import android.media.AudioManager

/** How the chat's voice messages play: on the ear-piece (ear-phone mode) or on the speaker. */
class MessageAudioControl private constructor() {
    /**
     * Plays on the speaker until it is set.
     */
    private var earPhoneModeEnable = false

    fun setEarPhoneModeEnable(enable: Boolean) {
        earPhoneModeEnable = enable
    }

    /** The stream a voice message starts on. */
    val streamType: Int
        get() = if (earPhoneModeEnable) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_MUSIC

    companion object {
        /**
         * There is one instance for the process, and the context is not used, so the setting
         * applies to every chat.
         */
        private val instance = MessageAudioControl()

        @JvmStatic
        fun getInstance(context: Context): MessageAudioControl = instance
    }
}
