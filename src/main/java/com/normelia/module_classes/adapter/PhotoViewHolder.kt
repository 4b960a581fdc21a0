/*
 * Shows one photo in a list and lets the user delete it or open a full-screen preview. Each item
 * is either a String holding a local file path or a FileUrl. Both click handlers read and change
 * the adapter's shared item list by this holder's position.
 */
package com.normelia.module_classes.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.normelia.module.common.adapter.TViewHolder
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.preview.PreviewActivity
import com.normelia.module_classes.R

import java.io.File

class PhotoViewHolder : TViewHolder() {
    private lateinit var ivPhoto: ImageView
    private lateinit var ivDelete: ImageView
    override fun getResId() = R.layout.class_take_photo_item

    override fun inflate() {
        ivPhoto = view.findViewById(R.id.ivPhoto)
        ivDelete = view.findViewById(R.id.ivDelete)
        ivDelete.setOnClickListener {
            val items = adapter.items
            // The size check skips a stale position, such as position 3 when only 3 items remain,
            // so removeAt cannot throw.
            if (items != null && items.size > position) {
                items.removeAt(position)
                adapter.notifyDataSetChanged()
            }
        }

        // Opens the preview with every photo of the adapter, starting at this one
        ivPhoto.setOnClickListener {
            var attachs = arrayListOf<ParamAttach>()
            adapter.items.forEach {
                if (it is String) {
                    // A String item carries only a local path, so the name and url stay empty.
                    attachs.add(ParamAttach("", "", it))
                } else if (it is FileUrl) {
                    attachs.add(ParamAttach(it.name, it.url, it.localPath))
                }

            }
            PreviewActivity.start(ivPhoto.context, attachs, position)
        }

    }

    override fun refresh(item: Any?) {
        if (item is String) {
            Glide.with(context).load(File(item)).into(ivPhoto)
        }
        else if (item is FileUrl) {
            // A non-blank local path is used before the url, so a file already on the device loads
            // without the network.
            if (item.localPath.isNotBlank()) {
                Glide.with(context).load(File(item.localPath)).into(ivPhoto)
            } else {
                Glide.with(context).load(item.url).into(ivPhoto)
            }
        }
    }

}
