// Stand-in for the NIM SDK's AudioPlayer: plays one local audio file through Android's MediaPlayer.
package com.netease.nimlib.sdk.media.player

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

class AudioPlayer(context: Context) {
    private var path: String? = null
    private var listener: OnPlayListener? = null
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())

    /** Reports the position while playing, every half second. */
    private val progress = object : Runnable {
        override fun run() {
            val p = player ?: return
            listener?.onPlaying(p.currentPosition.toLong())
            handler.postDelayed(this, 500)
        }
    }

    fun setDataSource(path: String) {
        this.path = path
    }

    fun setOnPlayListener(listener: OnPlayListener?) {
        this.listener = listener
    }

    val isPlaying: Boolean
        get() = player != null

    /** Starts the file set by setDataSource on the given stream (AudioManager.STREAM_*). */
    @Suppress("DEPRECATION")
    fun start(audioStreamType: Int) {
        release()
        val p = MediaPlayer()
        player = p
        try {
            p.setAudioStreamType(audioStreamType)
            p.setDataSource(path)
            p.setOnPreparedListener {
                it.start()
                listener?.onPrepared()
                handler.post(progress)
            }
            p.setOnCompletionListener {
                release()
                listener?.onCompletion()
            }
            p.setOnErrorListener { _, what, extra ->
                release()
                listener?.onError("MediaPlayer error $what/$extra")
                true
            }
            p.prepareAsync()
        } catch (e: Exception) {
            release()
            listener?.onError(e.message ?: e.toString())
        }
    }

    /** Stops playback; a player that was playing reports onInterrupt. */
    fun stop() {
        if (player != null) {
            release()
            listener?.onInterrupt()
        }
    }

    private fun release() {
        handler.removeCallbacks(progress)
        player?.release()
        player = null
    }
}
