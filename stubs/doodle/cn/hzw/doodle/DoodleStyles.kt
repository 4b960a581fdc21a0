// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import android.graphics.BitmapShader
import android.graphics.Paint
import android.graphics.Shader
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleShape

/**
 * BRUSH draws in the colour, ERASER paints the original picture back, TEXT places texts (see
 * [DoodleText]). BITMAP, COPY and MOSAIC are only named by the app's checks and never chosen: they
 * draw like the brush.
 */
enum class DoodlePen : IDoodlePen {
    BRUSH, ERASER, TEXT, BITMAP, COPY, MOSAIC;

    override fun config(paint: Paint, doodle: IDoodle) {
        paint.xfermode = null
        paint.shader = if (this == ERASER) BitmapShader(doodle.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) else null
    }
}

enum class DoodleShape : IDoodleShape {
    HAND_WRITE;

    override fun config(paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
    }
}

class DoodleColor(private val color: Int) : IDoodleColor {
    override fun config(paint: Paint) {
        // With a shader (eraser) only the alpha counts: keep it opaque.
        paint.color = color
    }

    override fun copy(): IDoodleColor = DoodleColor(color)
}
