package com.normelia.module_classes.adapter

import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.preview.PreviewActivity
import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.model.FileUrl
import com.normelia.module_classes.R

import java.io.File

/**
 * The attached photos and videos as thumbnails: delete takes one out of the list, a tap opens the
 * full-screen preview of them all.
 */
class TakePhotoAdapter(private val mContext: Context, private val fileList: ArrayList<FileUrl>) :
        CommAdapter<FileUrl>(mContext, R.layout.class_take_photo_item, fileList) {

    /**
     * fileList is the caller's list, so a delete changes it too.
     */
    override fun convert(holder: ViewHolder?, t: FileUrl?, position: Int) {
        super.convert(holder, t, position)
        holder ?: return
        t ?: return
        val ivPhoto = holder.getView<ImageView>(R.id.ivPhoto)
        val ivDelete = holder.getView<ImageView>(R.id.ivDelete)
        // A picked file shows from disk; an uploaded video shows its first frame.
        val source: Any = when {
            // A picked local file wins, then a video's first frame, then the served file.
            t.localPath.isNotBlank() -> File(t.localPath)
            t.firstImage.isNotBlank() -> t.firstImage
            else -> t.url
        }
        Glide.with(mContext).load(source).centerCrop().into(ivPhoto)
        ivDelete.setOnClickListener {
            // The position is the one from binding. After a removal, notifyDataSetChanged rebinds
            // every row with fresh positions.
            if (fileList.size > position) {
                fileList.removeAt(position)
                notifyDataSetChanged()
            }
        }
        ivPhoto.setOnClickListener {
            // The preview gets all the files, starting at the tapped one.
            PreviewActivity.start(mContext, ArrayList(fileList.map { ParamAttach(it.name, it.url, it.localPath) }), position)
        }
    }
}
