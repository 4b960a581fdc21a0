// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import android.graphics.Bitmap
import cn.hzw.doodle.core.IDoodle

interface IDoodleListener {
    /** [doodleBitmap]: the picture with the strokes, at the picture's size; [callback] refreshes the view. */
    fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?)

    /** The view has its size: pen, colour and size may be set now. */
    fun onReady(doodle: IDoodle?)
}
