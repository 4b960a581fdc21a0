/*
 * Downloads the image described by the fragment's ParamAttach argument and turns it into a doodle
 * canvas. On the canvas the user draws with a brush, an eraser or text, picks colours, resizes
 * strokes, edits selected items, undoes and redoes, and saves the result as a JPEG path returned
 * to the calling activity. Control runs from initData to download and then onDownloadSuccess. That
 * method builds a DoodleViewWrapper and a gesture listener and then wires the toolbar views. The
 * wrapper overrides pen, size, shape, undo and edit mode so that the toolbar, the seek bar, the
 * selected item and the per-pen size map stay in step. Anything that touches mDoodle, mDoodleView
 * or mTouchGestureListener must run only after onDownloadSuccess has assigned them.
 */
package com.normelia.module.common.canvas

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.forward.androids.utils.ImageUtils
import cn.forward.androids.utils.Util
import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleText
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodleItem
import cn.hzw.doodle.core.IDoodleItemListener
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleSelectableItem
import cn.hzw.doodle.core.IDoodleShape
import cn.hzw.doodle.dialog.DialogController

import com.normelia.module.common.R
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.preview.DownloadFragment
import com.normelia.module.common.utils.CommUtils
import com.normelia.module.common.utils.RadioGroupUtils
import com.normelia.module.common.widget.CanvasSeekBar

import java.io.File
import java.io.FileOutputStream

class CanvasFragment : DownloadFragment() {

    /**
     * Remembers the last size used with each pen, so switching pens while nothing is selected
     * restores that pen's own size; filled in onReady and updated by the wrapper's setPen.
     */
    private val mPenSizeMap = HashMap<IDoodlePen, Float>()

    /**
     * Without an argument this falls back to a ParamAttach built from three empty strings.
     */
    val paramAttach: ParamAttach by lazy {
        arguments?.getParcelable<ParamAttach>(ARG_ATTACH) ?: ParamAttach("", "", "")
    }

    override fun setContent(): Int = R.layout.comm_fragment_cavans


    /**
     * Resolves a colour resource into a DoodleColor; context!! throws if the fragment is detached.
     */
    fun getColor(color: Int): DoodleColor {
        return DoodleColor(ContextCompat.getColor(context!!, color))
    }


    private lateinit var mDoodleView: DoodleView
    private lateinit var mTouchGestureListener: DoodleOnTouchGestureListener
    /**
     * Holds the same object as mDoodleView, seen through the IDoodle interface.
     */
    private lateinit var mDoodle: IDoodle


    override fun onDownloadSuccess(fileAbsolutePath: String) {
        // A null bitmap means the file could not be decoded; the user gets a toast and the hosting
        // activity is closed.
        val bitmap = ImageUtils.createBitmapFromPath(fileAbsolutePath, context)
        if (null == bitmap) {
            context?.let { Toast.makeText(it, "图片加载失败", Toast.LENGTH_SHORT).show() }
            activity?.finish()
            return
        }

        mDoodleView = DoodleViewWrapper(context!!, bitmap, false, object : IDoodleListener {
            override fun onReady(doodle: IDoodle?) {
                // Uses mDoodleView, mDoodle and mTouchGestureListener, which are assigned further
                // down in this method, so this callback must not run before they are set.
                val seekBar = requireView().findViewById<CanvasSeekBar>(R.id.doodleSeekBar)
                // The largest stroke is an eighth of the smaller view side, e.g. an 800x1200 view
                // gives a maximum of 100.
                seekBar.setMax(Math.min(mDoodleView.width, mDoodleView.height) / 8)
                mDoodle.setSize(10f)
                mDoodle.setPen(DoodlePen.BRUSH)
                mDoodle.setShape(DoodleShape.HAND_WRITE)
                mDoodle.color = getColor(R.color.color_canvas_color_red)
                mTouchGestureListener.setSupportScaleItem(true)
                mPenSizeMap[DoodlePen.BRUSH] = mDoodle.size
                mPenSizeMap[DoodlePen.ERASER] = mDoodle.size
                // Text starts larger than strokes, scaled by the view's unit size, e.g. unitSize 2
                // gives 18 * 2 = 36.
                mPenSizeMap[DoodlePen.TEXT] = DEFAULT_TEXT_SIZE * mDoodle.unitSize
            }

            override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
                // The file name is the current time in milliseconds plus ".jpg", stored under
                // CommUtils' root directory.
                val file = File(CommUtils.getFileRootDirectory() , System.currentTimeMillis().toString() + ".jpg")
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(file)
                    // JPEG at quality 95; the path then goes back to the caller under
                    // "key_image_path" with RESULT_OK.
                    doodleBitmap?.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                    ImageUtils.addImage(activity?.contentResolver, file.absolutePath)
                    val intent = Intent()
                    intent.putExtra("key_image_path", file.absolutePath)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while writing or registering the file ends the activity through
                    // onError; the stream is still closed in finally.
                    onError(-2, e.message ?: "")
                } finally {
                    Util.closeQuietly(fos)
                }
            }

            // Ignores code and msg and reports result code -111 to the caller.
            fun onError(code: Int, msg: String) {
                activity?.setResult(-111)
                activity?.finish()
            }
        })
        mDoodle = mDoodleView


        mTouchGestureListener = object : DoodleOnTouchGestureListener(mDoodleView, object : DoodleOnTouchGestureListener.ISelectionListener {
            var mIDoodleItemListener: IDoodleItemListener = object : IDoodleItemListener {

                override fun onPropertyChanged(property: Int) {
                    val selectText = mTouchGestureListener.selectedItem
                    if (null == selectText) {
                        return
                    }
                }
            }

            // Snapshot of the tool state from before an item was selected; null means no snapshot
            // is held, so only the first selection records it and moving between items keeps the
            // original tools.
            var mLastPen: IDoodlePen? = null
            var mLastColor: IDoodleColor? = null
            var mSize: Float? = null

            // With the text pen a tap on empty canvas opens the text dialog at the tap point; the
            // bitmap pen does nothing here.
            override fun onCreateSelectableItem(doodle: IDoodle?, touchX: Float, touchY: Float) {

                if (mDoodle.pen == DoodlePen.TEXT) {
                    createDoodleText(null, touchX, touchY)
                } else if (mDoodle.pen == DoodlePen.BITMAP) {
                }
            }

            override fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, selected: Boolean) {
                if (selected) {
                    if (mLastPen == null) {
                        mLastPen = mDoodle.pen
                    }
                    if (mLastColor == null) {
                        mLastColor = mDoodle.color
                    }
                    if (mSize == null) {
                        mSize = mDoodle.size
                    }

                    // Editing loads the item's pen, colour and size into the doodle, so the seek
                    // bar and colour tools act on that item.
                    mDoodleView.setEditMode(true)
                    mDoodle.setPen(selectableItem?.getPen())
                    mDoodle.setColor(selectableItem?.getColor())
                    mDoodle.setSize(selectableItem?.getSize() ?: 0f)
                    val seekBar = requireView().findViewById<CanvasSeekBar>(R.id.doodleSeekBar)
                    // The seek bar takes the item's size truncated to an int, or 1 if there is no
                    // item.
                    seekBar.setProgress(selectableItem?.getSize()?.toInt() ?: 1)
                    val llEdit = requireView().findViewById<LinearLayout>(R.id.llEdit)
                    llEdit.visibility = View.VISIBLE

                    selectableItem?.addItemListener(mIDoodleItemListener)
                } else {
                    selectableItem?.removeItemListener(mIDoodleItemListener)
                    // The tools are restored only when no other item stays selected, so switching
                    // directly between items does not lose the snapshot.
                    if (mTouchGestureListener.selectedItem == null) {  // 退出编辑状态
                        if (mLastPen != null) {
                            mDoodle.setPen(mLastPen)
                            mLastPen = null
                        }
                        if (mLastColor != null) {
                            mDoodle.color = mLastColor
                            mLastColor = null
                        }
                        mSize?.let {
                            mDoodle.size = it
                            mSize = null
                        }
                        val llEdit = requireView().findViewById<LinearLayout>(R.id.llEdit)
                        llEdit.visibility = View.GONE
                    }
                }
            }
        }) {
            override fun setSupportScaleItem(supportScaleItem: Boolean) {
                super.setSupportScaleItem(supportScaleItem)
            }
        }


        // The touch detector is built with the application context.
        mDoodleView.setDefaultTouchDetector(DoodleTouchDetector(context?.applicationContext, mTouchGestureListener))

        // Drawing is kept inside the image by default; edit mode lifts this and restores it on
        // exit.
        mDoodle.setIsDrawableOutside(false)

        val mDoodleContainer = requireView().findViewById<FrameLayout>(R.id.doodle_container)
        mDoodleContainer.addView(mDoodleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        //设置双指缩放时图像的缩放范围：最小为原图像的0.25倍，最大为原图像的5倍。
        mDoodle.setDoodleMinScale(0.25f)
        mDoodle.setDoodleMaxScale(5f)


        // Wired last because the click and seek bar handlers use the fields assigned above.
        initViewClick()
    }

    /**
     * Shows the bottom bar and registers this fragment as the click listener for the tool buttons,
     * with onWidgetClick dispatching by view id.
     */
    private fun initViewClick() {
        requireView().findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
        RadioGroupUtils(requireView().findViewById<RadioGroup>(R.id.radioGroup)).supportNest()
        requireView().findViewById<ImageView>(R.id.btn_pen_hand).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_pen_eraser).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_pen_text).setOnClickListener(this)

        requireView().findViewById<CanvasSeekBar>(R.id.doodleSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress 0 is pushed back to 1. A value equal to the current size is ignored, which
            // ends the loop with setSize: dragging to 25 sets size 25, setSize sets the progress
            // to 25, and that callback then does nothing.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress <= 0) {
                    requireView().findViewById<CanvasSeekBar>(R.id.doodleSeekBar).setProgress(1)
                } else if (mDoodle.size.toInt() == progress) {
                } else {
                    mDoodle.size = progress.toFloat()
                    if (mTouchGestureListener.selectedItem != null) {
                        mTouchGestureListener.selectedItem?.setSize(progress.toFloat())
                    }
                }
            }


            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        requireView().findViewById<TextView>(R.id.doodle_selectable_edit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.doodle_selectable_bottom).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.doodle_selectable_top).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.doodle_selectable_remove).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mBtnEditMode).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_redo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_undo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener(this)

        // Each radio button sets the doodle's colour; ids not listed are ignored.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbRed -> mDoodle.setColor(getColor(R.color.color_canvas_color_red))
                R.id.rbOrange -> mDoodle.setColor(getColor(R.color.color_canvas_color_orange))
                R.id.rbYellow -> mDoodle.setColor(getColor(R.color.color_canvas_color_yellow))
                R.id.rbGreen -> mDoodle.setColor(getColor(R.color.color_canvas_color_green))
                R.id.rbBlue -> mDoodle.setColor(getColor(R.color.color_canvas_color_blue))
                R.id.rbPurple -> mDoodle.setColor(getColor(R.color.color_canvas_color_purple))
                R.id.rbWhite -> mDoodle.setColor(getColor(R.color.color_canvas_color_white))
                R.id.rbBlack -> mDoodle.setColor(getColor(R.color.color_canvas_color_black))
            }
        }
    }


    override fun onWidgetClick(v: View?) {
        // The parent handler runs first.
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btn_pen_hand -> {
                mDoodle.setPen(DoodlePen.BRUSH)
                mDoodle.setShape(DoodleShape.HAND_WRITE)
            }
            R.id.btn_pen_eraser -> {
                mDoodle.setPen(DoodlePen.ERASER)
                mDoodle.setShape(DoodleShape.HAND_WRITE)
            }
            R.id.btn_pen_text -> {
                mDoodle.setPen(DoodlePen.TEXT)
                mDoodle.setShape(DoodleShape.HAND_WRITE)
            }
            R.id.mBtnEditMode -> {
                mDoodleView.setEditMode(!mDoodleView.isEditMode)
            }
            R.id.btn_undo -> mDoodle.undo()
            R.id.btn_redo -> {
                // Redo steps one action; the redo button is hidden once redo returns false.
                val canRedo = mDoodle.redo(1)
                if (!canRedo) {
                    requireView().findViewById<ImageView>(R.id.btn_redo).visibility = View.GONE
                }
            }
            R.id.doodle_selectable_edit -> {
                // Only text items can be edited; -1 coordinates are passed because an existing
                // item keeps its position.
                if (mTouchGestureListener.selectedItem is DoodleText) {
                    //编辑文字
                    val doodleText = mTouchGestureListener.selectedItem as DoodleText
                    createDoodleText(doodleText, -1f, -1f)
                }
            }
            R.id.doodle_selectable_bottom -> {
                mDoodle.bottomItem(mTouchGestureListener.selectedItem)
            }
            R.id.doodle_selectable_top -> {
                mDoodle.topItem(mTouchGestureListener.selectedItem)
            }
            R.id.doodle_selectable_remove -> {
                // The selection is cleared after removal so the edit bar no longer points at a
                // removed item.
                mDoodle.removeItem(mTouchGestureListener.selectedItem)
                mTouchGestureListener.selectedItem = null
            }
            R.id.tvSend -> {
                // Hands the drawing to the doodle library, whose result arrives in onSaved above.
                mDoodle.save()
            }
        }
    }


    /**
     * 编辑、插入文字
     */
    internal fun createDoodleText(doodleText: DoodleText?, touchX: Float, touchY: Float) {
        val activity = this.activity
        // No dialog is shown without a live, unfinished activity.
        if (activity != null && !activity.isFinishing) {
            // The dialog starts with the existing item's text, or empty for a new one; the entered
            // text arrives in the clicked view's tag.
            DialogController.showInputTextDialog(activity, doodleText?.getText(), View.OnClickListener inner@{ target ->
                val text = "" + target.tag.toString()
                // Trims characters at or below a space from both ends, e.g. "  hi \n" ends with
                // start 2 and end 3, giving "hi"; all-blank input leaves an empty string and the
                // dialog result is dropped.
                var start = 0
                var end = text.length - 1
                var checkStart = true
                while (start <= end) {
                    val isBlank = text[if (checkStart) start else end] <= ' '
                    if (checkStart) {
                        if (!isBlank) {
                            checkStart = false
                        } else {
                            start++
                        }
                    } else {
                        if (!isBlank) {
                            break
                        } else {
                            end--
                        }
                    }
                }
                val newText = text.subSequence(start, end + 1).toString()
                if (TextUtils.isEmpty(newText)) {
                    return@inner
                }
                // A new item uses the current size, a copy of the current colour and the tap
                // point, and is selected at once.
                if (doodleText == null) {
                    //添加文字
                    val textItem = DoodleText(mDoodle, newText,
                            mDoodle.size,
                            mDoodle.color.copy(), touchX, touchY)
                    mDoodle.addItem(textItem)
                    mTouchGestureListener.selectedItem = textItem
                } else {//修改文字
                    doodleText.setText(newText)
                }

                //重新显示原有的文字、图片
                mDoodle.refresh()
            }, null)
        }
    }


    /**
     * True for every pen except eraser, bitmap, copy and mosaic.
     */
    private fun canChangeColor(pen: IDoodlePen): Boolean {
        return pen != DoodlePen.ERASER && pen != DoodlePen.BITMAP && pen != DoodlePen.COPY && pen != DoodlePen.MOSAIC
    }

    override fun initData() {
        // Starts the download; onDownloadSuccess builds the canvas once the file is available.
        download(paramAttach)
    }

    /**
     * An inner class, so its overrides can update the fragment's toolbar, seek bar and selection
     * state whenever the doodle's own state changes.
     */
    private inner class DoodleViewWrapper(context: Context, bitmap: Bitmap, optimizeDrawing: Boolean, listener: IDoodleListener)
        : DoodleView(context, bitmap, optimizeDrawing, listener) {
        /**
         * Maps the three selectable pens to their toolbar buttons for highlighting.
         */
        private val mBtnPenIds = HashMap<IDoodlePen, Int>()
        private val mBtnShapeIds = HashMap<IDoodleShape, Int>()
        /**
         * Saved on entering edit mode and restored on leaving it.
         */
        var mLastIsDrawableOutside: Boolean = false

        init {
            mBtnPenIds[DoodlePen.BRUSH] = R.id.btn_pen_hand
            mBtnPenIds[DoodlePen.ERASER] = R.id.btn_pen_eraser
            mBtnPenIds[DoodlePen.TEXT] = R.id.btn_pen_text
        }

        override fun setPen(pen: IDoodlePen) {

            // Read before super.setPen so the outgoing pen's size can be stored.
            val lastPen = getPen()
            super.setPen(pen)
            // The eraser has no colour, so the colour group is hidden while it is active.
            if (pen == DoodlePen.ERASER) {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
            } else {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
            }

            // A pen with no button, such as the bitmap pen, leaves every pen button unselected.
            setSingleSelected(mBtnPenIds.values, mBtnPenIds[pen])
            // Sizes are swapped only when nothing is selected, e.g. going from brush at 10 to text
            // stores BRUSH=10 and loads TEXT's size.
            if (mTouchGestureListener.selectedItem == null) {
                // 切换画笔的时候，存储旧的画笔大小，读取出新画笔的大小
                mPenSizeMap[lastPen] = getSize()
                mPenSizeMap[pen]?.let { mDoodle.size = it }
            }

        }

        override fun setSize(paintSize: Float) {
            super.setSize(paintSize)
            val seekBar = requireView().findViewById<CanvasSeekBar>(R.id.doodleSeekBar)
            // The seek bar shows the size truncated to an int.
            seekBar.setProgress(paintSize.toInt())
            if (mTouchGestureListener.selectedItem != null) {
                mTouchGestureListener.selectedItem?.setSize(size)
            }
        }

        override fun setShape(shape: IDoodleShape) {
            super.setShape(shape)
            setSingleSelected(mBtnShapeIds.values, mBtnShapeIds[shape])
        }

        override fun enableZoomer(enable: Boolean) {
            super.enableZoomer(enable)
        }

        override fun undo(): Boolean {
            //清空选中项（编辑项）
            mTouchGestureListener.selectedItem = null
            val result = super.undo()
            // The redo button shows only while redo steps remain.
            if (redoItemCount > 0) {
                requireView().findViewById<ImageView>(R.id.btn_redo).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.btn_redo).visibility = View.GONE
            }
            return result
        }

        override fun clear() {
            super.clear()
        }

        override fun addItem(item: IDoodleItem?) {
            super.addItem(item)
        }

        override fun setEditMode(editMode: Boolean) {
            // Returning on no change keeps a repeated entry from overwriting
            // mLastIsDrawableOutside with true.
            if (editMode == isEditMode) {
                return
            }
            super.setEditMode(editMode)
            requireView().findViewById<ImageView>(R.id.mBtnEditMode).setSelected(editMode)
            if (editMode) {
                Toast.makeText(activity, R.string.doodle_edit_mode, Toast.LENGTH_SHORT).show()
                mLastIsDrawableOutside = mDoodle.isDrawableOutside()
                mDoodle.setIsDrawableOutside(true)
                requireView().findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            } else {
                mDoodle.setIsDrawableOutside(mLastIsDrawableOutside)
                // Leaving edit mode recentres the image, reapplies the current pen when nothing is
                // selected so its button and size refresh, clears the selection and brings back
                // the bottom bar.
                mTouchGestureListener.center()

                // 退出编辑模式，直接进入之前选中的模式
                if (mTouchGestureListener.selectedItem == null) {
                    setPen(pen)
                }
                mTouchGestureListener.selectedItem = null
                requireView().findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
            }
        }

        /**
         * Marks only the button whose id equals selectedId as selected; a null id clears all of
         * them.
         */
        private fun setSingleSelected(ids: Collection<Int>, selectedId: Int?) {
            for (id in ids) {
                iView.findViewById<View>(id).isSelected = selectedId != null && id == selectedId
            }
        }

    }


    companion object {
        /**
         * Bundle key under which newInstance stores the ParamAttach.
         */
        private const val ARG_ATTACH = "arg_attach"
        /** 新文字的默认大小 */
        const val DEFAULT_TEXT_SIZE = 18

        /**
         * The only shown way to pass the download parameters to the fragment.
         */
        fun newInstance(paramAttach: ParamAttach): Fragment {
            val args = Bundle()
            args.putParcelable(ARG_ATTACH, paramAttach)
            val fragment = CanvasFragment()
            fragment.arguments = args
            return fragment
        }
    }


    var isSave: Boolean = false
}
