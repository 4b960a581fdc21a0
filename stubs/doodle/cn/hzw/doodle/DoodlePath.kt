// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodleItem
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleShape

/** One stroke, in picture coordinates, keeping the pen, shape, colour and size it was started with. */
internal class DoodlePath(
    private val doodle: IDoodle, private val pen: IDoodlePen, private val shape: IDoodleShape, private val color: IDoodleColor,
    private val size: Float, x: Float, y: Float,
) : IDoodleItem {
    private val path = Path().apply { moveTo(x, y) }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun lineTo(x: Float, y: Float) = path.lineTo(x, y)

    override fun draw(canvas: Canvas) {
        paint.reset()
        paint.isAntiAlias = true
        paint.strokeWidth = size
        shape.config(paint)
        pen.config(paint, doodle)
        color.config(paint)
        canvas.drawPath(path, paint)
    }
}
