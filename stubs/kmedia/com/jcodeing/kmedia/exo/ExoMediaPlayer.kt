// Stand-in for K-Media's ExoPlayer engine (com.jcodeing.kmedia.exo), not served: Android's MediaPlayer
// plays instead.
package com.jcodeing.kmedia.exo

import android.content.Context
import android.media.MediaPlayer

@Suppress("UNUSED_PARAMETER")
class ExoMediaPlayer(context: Context) : MediaPlayer()
