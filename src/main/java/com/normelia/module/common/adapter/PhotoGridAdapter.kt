/*
 * Binds each FileUrl to a Glide-loaded thumbnail, with a video badge for video extensions and a
 * progress bar shown while loading. Shared RequestOptions give center-crop plus placeholder and
 * error drawables. Tapping an item turns the whole list into ParamAttach entries and opens
 * PreviewActivity at the tapped position.
 */
package com.normelia.module.common.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.normelia.module.common.R
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.preview.PreviewActivity
import com.normelia.module.common.utils.CommUtils

class PhotoGridAdapter(
        var context: Context,
        var list: MutableList<FileUrl>,
        var layoutId: Int = R.layout.class_photo_item
) : CommAdapter<FileUrl>(context, layoutId, list) {

    override fun convert(holder: ViewHolder?, t: FileUrl?, position: Int) {
        super.convert(holder, t, position)
        holder?.run {
            // The views are nullable, so the safe calls below skip any view that getView returns
            // as null.
            val ivPhoto = getView<ImageView?>(R.id.ivPhoto)
            val llVideo = getView<LinearLayout?>(R.id.llVideo)
            val progressbar = getView<ProgressBar?>(R.id.progressbar)
            t?.let {
                val extensionName = CommUtils.getExtensionName(it.name)
                llVideo?.visibility = if (CommUtils.isVideo(extensionName)) View.VISIBLE else View.GONE
                // Shown at the start of every bind and hidden by either listener callback, so it
                // stays visible only while a load is pending.
                progressbar?.visibility = View.VISIBLE
                // A non-blank firstImage is loaded in place of url; a blank one means empty or
                // whitespace only. Both branches attach the same listener.
                if (!it.firstImage.isBlank()) {
                    Glide.with(context)
                            .load(it.firstImage)
                            .apply(option)
                            .listener(object : RequestListener<Drawable?> {
                                // Returning false lets Glide go on to put the error drawable into
                                // the target.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                                    progressbar?.visibility = View.GONE
                                    return false
                                }

                                // Returning false lets Glide still set the loaded drawable on
                                // ivPhoto.
                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    progressbar?.visibility = View.GONE
                                    return false
                                }
                            })
                            .into(ivPhoto)
                } else {
                    Glide.with(context)
                            .load(it.url)
                            .apply(option)
                            .listener(object : RequestListener<Drawable?> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                                    progressbar?.visibility = View.GONE
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    progressbar?.visibility = View.GONE
                                    return false
                                }
                            })
                            .into(ivPhoto)
                }

            }

        }
    }

    /**
     * Built on first use and then reused by every load from this adapter.
     */
    val option: RequestOptions by lazy {
        RequestOptions().centerCrop()
                .placeholder(R.drawable.comm_image_placeholder)
                .error(R.drawable.comm_image_error)
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        super.onItemClick(view, holder, position)
        // The preview gets every item, with an empty third field, in the same order. So the tapped
        // position still points at the same entry.
        val newList = list.mapTo(ArrayList()) {
            ParamAttach(it.name, it.url, "")
        }
        PreviewActivity.start(context, newList, position)
    }
}
