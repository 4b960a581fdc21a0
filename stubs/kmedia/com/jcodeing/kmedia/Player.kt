// Stand-in for K-Media's Player (com.jcodeing.kmedia), not served: only the members this app calls,
// handing on to the media player given to init (Android's MediaPlayer).
package com.jcodeing.kmedia

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.SurfaceHolder
import com.jcodeing.kmedia.exo.ExoMediaPlayer

/** Plays one media at a time: [play] opens it and starts it once prepared unless paused meanwhile. */
class Player(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var playWhenReady = false

    /** Told the video's width and height once known. */
    var onVideoSizeChanged: ((Int, Int) -> Unit)? = null

    fun init(mediaPlayer: ExoMediaPlayer): Player {
        mediaPlayer.setOnPreparedListener { prepared = true; if (playWhenReady) it.start() }
        mediaPlayer.setOnVideoSizeChangedListener { _, width, height -> onVideoSizeChanged?.invoke(width, height) }
        mediaPlayer.setOnErrorListener { _, what, extra -> Log.w(TAG, "error $what/$extra"); prepared = false; true }
        this.mediaPlayer = mediaPlayer
        return this
    }

    /** false when the media cannot be opened. */
    fun play(uri: Uri): Boolean {
        val player = mediaPlayer ?: return false
        prepared = false
        playWhenReady = true
        return try {
            player.setDataSource(context, uri)
            player.prepareAsync()
            true
        } catch (e: Exception) {
            Log.w(TAG, "cannot open $uri", e)
            false
        }
    }

    fun start() {
        playWhenReady = true
        if (prepared) mediaPlayer?.start()
    }

    fun pause() {
        playWhenReady = false
        if (prepared) mediaPlayer?.pause()
    }

    /** Playing, or about to once prepared. */
    fun isPlaying() = playWhenReady

    fun setDisplay(holder: SurfaceHolder?) {
        try { mediaPlayer?.setDisplay(holder) } catch (e: IllegalStateException) { Log.w(TAG, "no display", e) }
    }

    fun shutdown() {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        playWhenReady = false
    }

    private companion object {
        const val TAG = "Player"
    }
}
