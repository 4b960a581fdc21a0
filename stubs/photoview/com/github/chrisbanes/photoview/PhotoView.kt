// Stand-in for PhotoView (com.github.chrisbanes.photoview), not served: only what this app uses, an
// ImageView that shows the whole picture (no pinch zoom).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
