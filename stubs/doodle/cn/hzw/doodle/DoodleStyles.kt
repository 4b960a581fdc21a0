// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import android.graphics.Paint
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleShape

enum class DoodlePen : IDoodlePen {
    BRUSH;

    override fun config(paint: Paint) {
        paint.xfermode = null
        paint.shader = null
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
        paint.color = color
    }
}
