// Stand-in for the NIM SDK's OnPlayListener: what an AudioPlayer tells about its playback.
package com.netease.nimlib.sdk.media.player

interface OnPlayListener {
    fun onPrepared()
    fun onCompletion()
    fun onInterrupt()
    fun onError(error: String)
    fun onPlaying(curPosition: Long)
}
