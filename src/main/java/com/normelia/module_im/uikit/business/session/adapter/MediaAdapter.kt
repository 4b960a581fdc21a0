/*
 * Lays out a flat list of cells, each either a month heading or a picture or video. The caller
 * builds the list and sets each heading's time. The view type is chosen from the isDate flag of
 * each item, and it picks both the layout and what onBindViewHolder fills in.
 */
package com.normelia.module_im.uikit.business.session.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module_im.R
import com.normelia.module_im.uikit.common.util.sys.TimeUtil

/** A grid of pictures and videos with a heading row for each month. */
class MediaAdapter(private val context: Context, private val items: List<MediaItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One cell: a message's picture or video, or (isDate) the heading of the month of [time]. */
    class MediaItem(val message: IMMessage, val isDate: Boolean) {
        /**
         * Read only for headings: a time in milliseconds, shown as year and month.
         */
        var time = 0L
    }

    /**
     * A plain holder; onBindViewHolder looks up the views on each bind.
     */
    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun isDateType(position: Int): Boolean = items[position].isDate

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (isDateType(position)) TYPE_DATE else TYPE_MEDIA

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            Holder(LayoutInflater.from(context).inflate(
                    if (viewType == TYPE_DATE) R.layout.im_media_date_item else R.layout.im_media_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item.isDate) {
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = TimeUtil.getDateTimeString(item.time, "yyyy年MM月")
        } else {
            val attachment = item.message.attachment as? FileAttachment
            // Prefers the local file over the remote url. If the attachment is not a
            // FileAttachment, both are null.
            val source = attachment?.path ?: attachment?.url
            Glide.with(context).load(source).into(holder.itemView.findViewById<ImageView>(R.id.ivMedia))
            // The play mark shows only on videos.
            holder.itemView.findViewById<View>(R.id.ivPlay).visibility =
                    if (item.message.msgType == MsgTypeEnum.video) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val TYPE_DATE = 1
        private const val TYPE_MEDIA = 2
    }
}
