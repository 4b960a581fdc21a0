package com.normelia.module_im.uikit.common.ui.widget.headerimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileOutputStream

/**
 * A composite team picture: the members' heads (avatar, or name on a coloured square) in a grid of
 * up to 3 × 3, drawn into a PNG file whose path [getPhotoPath] hands back.
 */
class HeaderImageView(context: Context) : View(context) {

    interface InvalidateListener {
        fun getPhotoPath(photoPath: String)
    }

    /** Draws the picture off the main thread (avatars are fetched) and tells [listener] its path on the main thread. */
    fun getPhotoPath(headers: List<HeaderInfo>, listener: InvalidateListener) {
        Thread {
            // At most nine heads, the 3 × 3 grid. Any beyond nine are dropped.
            val path = draw(headers.take(9))
            // Posted to the main looper so the listener always runs on the UI thread, never on
            // this worker.
            Handler(Looper.getMainLooper()).post { listener.getPhotoPath(path) }
        }.start()
    }

    private fun draw(headers: List<HeaderInfo>): String {
        // 1 head gives 1 column, 2 to 4 heads give 2, and 5 to 9 give 3.
        val columns = if (headers.size <= 1) 1 else if (headers.size <= 4) 2 else 3
        // Gaps sit between cells and at both edges. With 3 columns, (240 − 6 × 4) / 3 = 72 px;
        // with 2 columns, (240 − 18) / 2 = 111 px.
        val cell = (SIZE - GAP * (columns + 1)) / columns
        // Rounds up, so 5 heads in 3 columns make 2 rows.
        val rows = (headers.size + columns - 1) / columns
        val bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.parseColor("#DDDDDD"))
        // The grid is centred vertically. For 2 rows of 72 px, top = (240 − 144 − 6) / 2 = 45.
        val top = (SIZE - rows * cell - (rows - 1) * GAP) / 2
        headers.forEachIndexed { i, header ->
            val row = i / columns
            // the last row is centred when it is not full
            val inRow = if (row == rows - 1) headers.size - row * columns else columns
            // A last row of 2 in 3 columns starts at (240 − 144 − 6) / 2 = 45. A full row of 3
            // starts at (240 − 216 − 12) / 2 = 6, the edge gap.
            val left = (SIZE - inRow * cell - (inRow - 1) * GAP) / 2 + (i % columns) * (cell + GAP)
            val y = top + row * (cell + GAP)
            drawCell(canvas, header, Rect(left, y, left + cell, y + cell))
        }
        // The name is time-stamped, so each call writes a new file in the cache folder.
        val file = File(context.cacheDir, "team_header_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    private fun drawCell(canvas: Canvas, header: HeaderInfo, rect: Rect) {
        if (!header.isDefaultHeadImg) {
            // an avatar that can't be fetched leaves its cell blank
            runCatching { Glide.with(context).asBitmap().load(header.headerUri).submit(rect.width(), rect.height()).get() }
                    .onSuccess { canvas.drawBitmap(it, null, rect, null) }
            return
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // headerBg must be a colour string that Color.parseColor reads, such as "#RRGGBB".
        paint.color = Color.parseColor(header.headerBg)
        canvas.drawRect(rect, paint)
        // the last two characters of the name, as Chinese heads show a given name
        val text = header.headerName.takeLast(2)
        paint.color = Color.WHITE
        // The text is a third of the cell's height: 24 px in a 72 px cell.
        paint.textSize = rect.height() / 3f
        paint.textAlign = Paint.Align.CENTER
        // Shifting by half of ascent plus descent centres the glyphs on the cell, not on their
        // baseline.
        val baseline = rect.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(text, rect.exactCenterX(), baseline, paint)
    }

    private companion object {
        const val SIZE = 240
        const val GAP = 6
    }
}
