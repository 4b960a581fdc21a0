/*
 * Builds a handwriting pad: a drawable is turned into a background bitmap, wrapped in a DoodleView
 * set to a black hand-write brush, and placed in doodle_container, with tvClear wiping the
 * strokes. save() stores the callback and asks the doodle to save. The library then calls onSaved
 * with the result bitmap, which is written as a JPEG under CommUtils' root directory, registered
 * through ImageUtils.addImage, and its path passed to callBack. A failure shows a toast, sets
 * result -111 and finishes the host activity. save() must come after initView has set mDoodle;
 * otherwise it does nothing and the callback never runs.
 */
package com.normelia.module.common.canvas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.forward.androids.utils.ImageUtils
import cn.forward.androids.utils.Util
import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleSelectableItem

import com.normelia.module.common.R
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.utils.CommUtils

import java.io.File
import java.io.FileOutputStream

/**
 * Des:手写板 SigningBoardFragment
 */
class SigningBoardFragment : BaseFragment<BaseViewModel>() {

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun initLayout(): Int = R.layout.comm_fragment_signing_board

    private lateinit var mDoodle: IDoodle
    private lateinit var mDoodleView: DoodleView
    private lateinit var mTouchGestureListener: DoodleOnTouchGestureListener

    /**
     * Uses context!!, so calling this while detached throws.
     */
    fun getColor(resId: Int): DoodleColor {
        return DoodleColor(ContextCompat.getColor(context!!, resId))
    }

    override fun initView(savedInstanceState: Bundle?) {
        val bitmap = drawableToBitmap(context?.getDrawable(R.drawable.comm_signing_board_bg))
        // Without the background drawable, setup stops here and mDoodle stays uninitialized, which
        // turns save() into a no-op.
        bitmap ?: return
        val listener = object : IDoodleListener {
            override fun onSaved(doodle: IDoodle?, bitmap: Bitmap?, callback: Runnable?) {

                // The name comes from the current time in milliseconds, so two saves within the
                // same millisecond write to the same file.
                val file = File(CommUtils.getFileRootDirectory(), "${System.currentTimeMillis()}.jpg")
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(file)
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 95, fos)

                    ImageUtils.addImage(activity?.contentResolver, file.absolutePath)

                    // Reads the field set by save(), so the most recent save() call decides who
                    // receives the path.
                    callBack?.invoke(file.absolutePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Uses an empty message when the exception has none.
                    onError(-2, e.message ?: "")
                } finally {
                    Util.closeQuietly(fos)
                }
            }

            fun onError(code: Int, msg: String) {
                activity?.let {
                    Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
                }
                // -111 lets the starting activity tell this failure apart from other results
                // before the screen closes.
                activity?.setResult(-111)
                activity?.finish()
            }

            override fun onReady(doodle: IDoodle?) {
                // Writes through the mDoodle field, which is assigned right after construction
                // below, before the view is added to the container and can become ready.
                mDoodle.size = 10f
                mDoodle.pen = DoodlePen.BRUSH
                mDoodle.shape = DoodleShape.HAND_WRITE
                mDoodle.color = getColor(R.color.text_color_black)
            }

        }
        mDoodleView = DoodleViewWrapper(context!!, bitmap, false, listener)
        mDoodle = mDoodleView

        // The selection callbacks are empty, and the override only delegates, so item creation and
        // selection have no extra effect.
        mTouchGestureListener = object : DoodleOnTouchGestureListener(
            mDoodleView,
            object : DoodleOnTouchGestureListener.ISelectionListener {
                override fun onCreateSelectableItem(doodle: IDoodle?, x: Float, y: Float) {
                }

                override fun onSelectedItem(
                    doodle: IDoodle?,
                    selectableItem: IDoodleSelectableItem?,
                    selected: Boolean,
                ) {
                }
            }
        ) {
            override fun setSupportScaleItem(supportScaleItem: Boolean) {
                super.setSupportScaleItem(supportScaleItem)
            }
        }
        val detector = DoodleTouchDetector(context?.applicationContext, mTouchGestureListener)
        // Installing the detector as the default routes the view's touches through the gesture
        // listener above.
        mDoodleView.defaultTouchDetector = detector
        // Keeps strokes inside the bitmap's area.
        mDoodle.setIsDrawableOutside(false)

        val container = requireView().findViewById<FrameLayout>(R.id.doodle_container)
        container.addView(mDoodleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        requireView().findViewById<TextView>(R.id.tvClear)
                .setOnClickListener {
                    mDoodle.clear()
                }
    }

    // 操作完成
    var callBack: ((String) -> Unit)? = null
    fun save(callBack: (String) -> Unit) {
        this.callBack = callBack
        // The isInitialized check covers both an early return in initView and calls made before
        // initView runs.
        if (::mDoodle.isInitialized) mDoodle.save()
    }

    /**
     * Renders the drawable at its intrinsic size. Both branches pick ARGB_8888, so the bitmap
     * always has an alpha channel. A drawable that reports -1 for width or height makes
     * Bitmap.createBitmap throw.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        // 取 drawable 的长宽
        drawable ?: return null
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight

        // 取 drawable 的颜色格式
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.ARGB_8888
        // 建立对应 bitmap
        val bitmap = Bitmap.createBitmap(w, h, config)
        // 建立对应 bitmap 的画布
        val canvas = Canvas(bitmap)
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank.
        drawable.setBounds(0, 0, w, h)
        // 把 drawable 内容画到画布中
        drawable.draw(canvas)
        return bitmap
    }

    override fun initData() {
    }

    private class DoodleViewWrapper(context: Context, bitmap: Bitmap, optimizeDrawing: Boolean, listener: IDoodleListener)
        : DoodleView(context, bitmap, optimizeDrawing, listener)

    companion object {

        fun newInstance() = SigningBoardFragment()
    }
}
