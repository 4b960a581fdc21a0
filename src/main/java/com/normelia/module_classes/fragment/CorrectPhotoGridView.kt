/*
 * photoList comes from the fragment arguments and is the single list shared by the grid adapter,
 * the click handler, onActivityResult and getPathList. A tap on an editable photo records
 * editingPosition and starts CanvasActivity for a result. onActivityResult writes the returned
 * path into that entry's localPath and redraws that cell. Because convert prefers localPath, the
 * annotated image replaces the original in the grid, and getPathList collects exactly those paths.
 */
package com.normelia.module_classes.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.canvas.CanvasActivity
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.preview.PreviewActivity
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_classes.R
import kotlinx.android.synthetic.main.class_fragment_photo_grid_view.*

/**
 * The photos of a submitted homework, as PhotoGridView shows them. When [canEdit] (the correcting
 * teacher), tapping a photo opens it in CanvasActivity to annotate it; the annotated copy then takes
 * its place in the grid and its local path joins [getPathList]. Otherwise (and for videos) a tap
 * opens the preview.
 */
class CorrectPhotoGridView : BaseFragment<BaseViewModel>() {
    // Read from the arguments on first use; without arguments the grid is empty. Its entries are
    // changed in place by onActivityResult.
    private val photoList: ArrayList<FileUrl> by lazy {
        arguments?.getParcelableArrayList(PHOTO_LIST) ?: ArrayList<FileUrl>()
    }
    private val canEdit: Boolean by lazy { arguments?.getBoolean(CAN_EDIT) ?: false }
    // -1 means no annotation is in progress; the indices check in onActivityResult rejects it.
    private var editingPosition = -1

    companion object {
        private const val PHOTO_LIST = "arg_photo_list"
        private const val CAN_EDIT = "arg_can_edit"
        /**
         * Identifies this fragment's canvas request in onActivityResult.
         */
        private const val REQ_CODE_DOODLE = 0x1D0D

        /**
         * Both values travel in the arguments, so they survive the fragment being recreated.
         */
        fun newInstance(photoList: ArrayList<FileUrl>, canEdit: Boolean): Fragment {
            val view = CorrectPhotoGridView()
            val bundle = Bundle()
            bundle.putParcelableArrayList(PHOTO_LIST, photoList)
            bundle.putBoolean(CAN_EDIT, canEdit)
            view.arguments = bundle
            return view
        }
    }

    /** The local paths of the annotated photos, in grid order. */
    fun getPathList(): ArrayList<String> = photoList.filter { it.localPath.isNotBlank() }.mapTo(ArrayList()) { it.localPath }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.class_fragment_photo_grid_view

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // The adapter is given photoList itself, so changes to its entries show after
        // notifyItemChanged.
        rvPhoto.adapter = object : CommAdapter<FileUrl>(activity, R.layout.class_photo_item, photoList) {
            // One options object per adapter, reused for every cell.
            val option = RequestOptions().centerCrop()
                .placeholder(R.drawable.comm_image_placeholder)
                .error(R.drawable.comm_image_error)

            override fun convert(holder: ViewHolder?, t: FileUrl?, position: Int) {
                super.convert(holder, t, position)
                holder ?: return
                t ?: return
                // The video marker depends only on the file name's extension.
                holder.getView<LinearLayout>(R.id.llVideo).visibility =
                    if (isVideo(t)) View.VISIBLE else View.GONE
                // The item's progress bar is always hidden here.
                holder.getView<ProgressBar>(R.id.progressbar).visibility = View.GONE
                // An annotated copy wins over the thumbnail and the served file.
                val source = t.localPath.ifBlank { t.firstImage.ifBlank { t.url } }
                Glide.with(holder.itemView).load(source).apply(option).into(holder.getView<ImageView>(R.id.ivPhoto))
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
                // The position indexes photoList directly, the same list the adapter draws.
                val photo = photoList[position]
                // Videos always go to the preview, even for a teacher who can edit.
                if (canEdit && !isVideo(photo)) {
                    // Saved because the result carries only a path, and this ties it back to its
                    // cell.
                    editingPosition = position
                    // An annotated photo is annotated further from its local copy.
                    val attach = if (photo.localPath.isNotBlank()) ParamAttach(photo.name, "", photo.localPath)
                    else ParamAttach(photo.name, photo.url, "")
                    CanvasActivity.start(requireActivity(), attach, REQ_CODE_DOODLE)
                } else {
                    // The preview gets every item, videos included, with the tapped position.
                    PreviewActivity.start(requireContext(), photoList.mapTo(ArrayList()) { ParamAttach(it.name, it.url, it.localPath) }, position)
                }
            }
        }
        // Three columns.
        rvPhoto.layoutManager = GridLayoutManager(activity, 3)
    }

    // Judged by the name's extension, not by the URL or the content.
    private fun isVideo(photo: FileUrl) = CommUtils.isVideo(CommUtils.getExtensionName(photo.name))

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other requests, a cancelled canvas, and an unset or stale position such as -1 or
        // an index past the end.
        if (requestCode != REQ_CODE_DOODLE || resultCode != Activity.RESULT_OK || editingPosition !in photoList.indices) return
        // A result without key_image_path leaves the photo unchanged.
        val path = data?.getStringExtra("key_image_path") ?: return
        // Now convert loads the annotated file and getPathList includes it. Annotating the same
        // photo again replaces the path.
        photoList[editingPosition].localPath = path
        // Only that cell rebinds.
        rvPhoto.adapter?.notifyItemChanged(editingPosition)
    }
}
