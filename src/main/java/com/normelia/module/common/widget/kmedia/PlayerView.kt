/*
 * Keeps a SurfaceView at index 0, beneath the children declared in the layout, and gives its
 * holder to the attached Player whenever the surface exists. The player reports the video size
 * through onVideoSizeChanged, which triggers a new layout. onMeasure then sizes the surface from
 * the video ratio and resize mode, and onLayout centres it. onPause and onResume remember whether
 * playback was running, and finish detaches the player.
 */
package com.normelia.module.common.widget.kmedia

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.jcodeing.kmedia.Player

/**
 * Shows the video of a K-Media [Player] on a surface sized by the resize mode, under the control
 * layers declared inside it in the layout. A tap plays or pauses.
 */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val surfaceView = SurfaceView(context)
    private var player: Player? = null
    private var videoWidth = 0
    private var videoHeight = 0
    private var resizeMode = RESIZE_MODE_FIT
    private var playingBeforePause = false

    lateinit var orientationHelper: OrientationHelper
        private set

    init {
        // Index 0 puts the surface behind the other children, so control layers draw on top of the
        // video.
        addView(surfaceView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            // The surface can come and go independently of the player, so the display is attached
            // and cleared to match.
            override fun surfaceCreated(holder: SurfaceHolder) { player?.setDisplay(holder) }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) { player?.setDisplay(null) }
        })
        setOnClickListener { player?.let { if (it.isPlaying()) it.pause() else it.start() } }
    }

    fun setPlayer(player: Player) {
        this.player = player
        // The stored size feeds onMeasure, and requestLayout makes it run again.
        player.onVideoSizeChanged = { width, height -> videoWidth = width; videoHeight = height; requestLayout() }
        // If the surface already exists, surfaceCreated will not fire for this player, so the
        // display is set now.
        if (surfaceView.holder.surface?.isValid == true) player.setDisplay(surfaceView.holder)
    }

    /** [autoRotate] 1: the chosen orientation follows the sensor (either landscape / portrait side). */
    fun setOrientationHelper(activity: Activity?, autoRotate: Int) {
        orientationHelper = OrientationHelper(activity, autoRotate == 1)
    }

    /** One of the RESIZE_MODE_ values: how the video fits the view. */
    fun setResizeMode(resizeMode: Int) {
        this.resizeMode = resizeMode
        requestLayout()
    }

    fun onPause() {
        val player = player ?: return
        // Remembered so that onResume restarts only a player that was playing; one the user paused
        // stays paused.
        playingBeforePause = player.isPlaying()
        player.pause()
    }

    fun onResume() {
        if (playingBeforePause) player?.start()
        // Cleared so a second onResume without an onPause does not start playback again.
        playingBeforePause = false
    }

    /** The page is going away: no more playback through this view. */
    fun finish() {
        player?.pause()
        // The display is cleared before the reference is dropped, and afterwards the surface
        // callbacks find no player.
        player?.setDisplay(null)
        player = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        var surfaceWidth = width
        var surfaceHeight = height
        // FILL, or a size not yet known, leaves the surface at the view's full size, stretching
        // the video.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0 && resizeMode != RESIZE_MODE_FILL) {
            val videoRatio = videoWidth.toFloat() / videoHeight
            // For example, a 1920×1080 video (ratio 1.78) in a 1080×1920 view (0.5625) is wider.
            // FIT then sizes by width to 1080×607, while ZOOM sizes by height to 3413×1920,
            // cropped at the sides.
            val wider = videoRatio > width.toFloat() / height
            val byWidth = when (resizeMode) {
                RESIZE_MODE_FIXED_WIDTH -> true
                RESIZE_MODE_FIXED_HEIGHT -> false
                RESIZE_MODE_ZOOM -> !wider
                else -> wider
            }
            if (byWidth) surfaceHeight = (width / videoRatio).toInt() else surfaceWidth = (height * videoRatio).toInt()
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(surfaceWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super lays out every child; the surface is then placed again by hand.
        super.onLayout(changed, left, top, right, bottom)
        // With ZOOM the offset turns negative, for example (1080 - 3413) / 2 = -1166, so the
        // overflow is split evenly on both sides.
        val x = (right - left - surfaceView.measuredWidth) / 2
        val y = (bottom - top - surfaceView.measuredHeight) / 2
        surfaceView.layout(x, y, x + surfaceView.measuredWidth, y + surfaceView.measuredHeight)
    }

    /** Turns the screen to landscape (full screen) and back. */
    class OrientationHelper(private val activity: Activity?, private val sensor: Boolean) {
        fun goLandscape() {
            activity?.requestedOrientation =
                if (sensor) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        fun goPortrait() {
            activity?.requestedOrientation =
                if (sensor) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    companion object {
        const val RESIZE_MODE_FIT = 0
        const val RESIZE_MODE_FIXED_WIDTH = 1
        const val RESIZE_MODE_FIXED_HEIGHT = 2
        const val RESIZE_MODE_FILL = 3
        const val RESIZE_MODE_ZOOM = 4
    }
}
