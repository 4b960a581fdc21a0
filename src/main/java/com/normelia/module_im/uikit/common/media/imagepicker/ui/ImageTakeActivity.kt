/*
 * Image paths are read from MediaStore on a background thread and added to the grid on the UI
 * thread. Ticks are kept in selected as paths, in tap order. Each tap or camera photo changes
 * selected, rebinds the whole grid and updates the done button. The camera entry inserts a
 * MediaStore row and keeps its uri, which is saved across recreation; onActivityResult then
 * handles the camera's answer. finishWith builds the result from whatever path list it is given.
 */
package com.normelia.module_im.uikit.common.media.imagepicker.ui

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.normelia.module_im.R
import com.normelia.module_im.uikit.common.media.imagepicker.ImagePicker
import com.normelia.module_im.uikit.common.media.model.GLImage
import kotlinx.android.synthetic.main.im_activity_image_take.*
import java.io.File

/**
 * Lists the device's images (newest first) as ImagePicker's option says: a camera entry first if
 * asked, one tap returns an image in single mode, up to the maximum are ticked in multi mode.
 * Answers with the chosen images as ArrayList<GLImage> under [EXTRA_RESULT_ITEMS] and their paths
 * under [EXTRA_SELECTED_PHOTOS]; paths given under [EXTRA_SELECTED_PHOTOS] start ticked.
 */
class ImageTakeActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_RESULT_ITEMS = "extra_result_items"
        const val EXTRA_SELECTED_PHOTOS = "SELECTED_PHOTOS"
        private const val REQUEST_CAMERA = 1
        private const val KEY_CAMERA_URI = "camera_uri"
    }

    /**
     * The option is read once, on first use, so a later ImagePicker.setOption does not reach a
     * screen that is already open.
     */
    private val option by lazy { ImagePicker.getInstance().option }
    private val images = mutableListOf<String>()
    /**
     * Holds paths in the order they were ticked; the result keeps that order.
     */
    private val selected = arrayListOf<String>()
    private var cameraUri: Uri? = null
    private val adapter = ImageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_image_take)
        // Paths passed in start ticked as given and count toward selectMax.
        selected.addAll(intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS) ?: arrayListOf())
        // Restores the pending camera uri so that a result arriving after recreation is still
        // matched.
        cameraUri = savedInstanceState?.getParcelable(KEY_CAMERA_URI)
        rvImages.layoutManager = GridLayoutManager(this, 4)
        rvImages.adapter = adapter
        // Only multi mode has a done button; in single mode a tap finishes the screen.
        tvDone.visibility = if (option.isMultiMode) View.VISIBLE else View.GONE
        tvDone.setOnClickListener { finishWith(selected) }
        updateDone()
        // The query runs off the main thread; only the list change and the rebind run on it.
        Thread {
            val found = queryImages()
            runOnUiThread {
                images.addAll(found)
                adapter.notifyDataSetChanged()
            }
        }.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_CAMERA_URI, cameraUri)
    }

    private fun queryImages(): List<String> {
        val list = mutableListOf<String>()
        // Images come newest first by DATE_ADDED. Rows with a null path, or whose file no longer
        // exists, are skipped.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA), null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) {
                val path = it.getString(0)
                if (path != null && File(path).exists()) list.add(path)
            }
        }
        return list
    }

    private fun updateDone() {
        // The string resource gets the ticked count and the maximum as its arguments, e.g. 2 and
        // 9.
        tvDone.text = getString(R.string.im_image_take_done, selected.size, option.selectMax)
        // Done is disabled while nothing is ticked.
        tvDone.isEnabled = selected.isNotEmpty()
    }

    private fun finishWith(paths: ArrayList<String>) {
        // Both extras carry the same paths in the same order.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_RESULT_ITEMS, ArrayList(paths.map { GLImage(it) }))
                .putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, paths))
        finish()
    }

    /** The camera writes its photo into a new MediaStore entry, read back as a file path. */
    private fun takePicture() {
        // If the insert fails, the camera is not opened.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }) ?: return
        cameraUri = uri
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without a pending camera uri, any result is ignored.
        val uri = cameraUri ?: return
        if (requestCode != REQUEST_CAMERA) return
        // The uri is cleared first so the same result cannot be handled twice.
        cameraUri = null
        if (resultCode != Activity.RESULT_OK) {
            // The row inserted for a cancelled shot is removed.
            contentResolver.delete(uri, null, null)
            return
        }
        // If the row yields no path, the screen stays open with nothing changed.
        val path = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: return
        // With 9 of 9 already ticked, or in single mode, the new photo alone is returned and the
        // screen finishes.
        if (option.isMultiMode && selected.size < option.selectMax) {
            // In multi mode the new photo joins the ticked ones and the list.
            selected.add(path)
            // The photo is inserted at the top to match the newest-first order.
            images.add(0, path)
            adapter.notifyDataSetChanged()
            updateDone()
        } else {
            finishWith(arrayListOf(path))
        }
    }

    private fun onImageClick(path: String) {
        if (!option.isMultiMode) {
            finishWith(arrayListOf(path))
            return
        }
        if (selected.contains(path)) {
            selected.remove(path)
        } else if (selected.size >= option.selectMax) {
            Toast.makeText(this, getString(R.string.im_image_take_max, option.selectMax), Toast.LENGTH_SHORT).show()
            return
        } else {
            selected.add(path)
        }
        // All cells rebind so that every check box matches selected.
        adapter.notifyDataSetChanged()
        updateDone()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.ivImage)
        val cbSelect: CheckBox = view.findViewById(R.id.cbSelect)
    }

    private inner class ImageAdapter : RecyclerView.Adapter<Holder>() {
        /**
         * When shown, the camera cell takes position 0 and shifts every image down by one.
         */
        private val cameraCount get() = if (option.isShowCamera) 1 else 0

        override fun getItemCount() = images.size + cameraCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.im_item_image_take, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (position < cameraCount) {
                // Clears any Glide load left over from a recycled image cell, so that load cannot
                // replace the camera icon.
                Glide.with(holder.ivImage).clear(holder.ivImage)
                holder.ivImage.setImageResource(R.drawable.im_image_take_camera)
                holder.cbSelect.visibility = View.GONE
                holder.itemView.setOnClickListener { takePicture() }
                return
            }
            // With the camera shown, position 1 shows images[0].
            val path = images[position - cameraCount]
            Glide.with(holder.ivImage).load(File(path)).centerCrop().into(holder.ivImage)
            holder.cbSelect.visibility = if (option.isMultiMode) View.VISIBLE else View.GONE
            holder.cbSelect.isChecked = selected.contains(path)
            holder.itemView.setOnClickListener { onImageClick(path) }
        }
    }
}
