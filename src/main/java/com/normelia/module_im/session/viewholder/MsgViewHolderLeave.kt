/*
 * Renders a leave-type chat message. The layout's views are looked up once into lateinit fields,
 * and each bind fills them from the message's LeaveAttachment: a title, the text, up to four file
 * thumbnails in a two-column grid, and a button that routes to the leave detail screen with the
 * attachment id. The fields are assigned only in inflateContentView, so it must run before
 * bindContentView, or reading them throws.
 */
package com.normelia.module_im.session.viewholder

import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.getObjectList
import com.normelia.module_im.R
import com.normelia.module_im.session.extension.LeaveAttachment
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderBase
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

class MsgViewHolderLeave(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var rvPhoto: RecyclerView
    lateinit var tvLook: TextView

    override fun getContentResId(): Int {
        return R.layout.im_message_item_leave
    }

    override fun inflateContentView() {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        rvPhoto = view.findViewById(R.id.rvPhoto)
        tvLook = view.findViewById(R.id.tvLook)
    }

    override fun bindContentView() {
        val attachment = message.attachment
        // Any other attachment type leaves the views untouched, so a reused holder keeps whatever
        // its previous bind put there.
        if (attachment is LeaveAttachment) {
            // Only the first four attachments are shown in the grid
            var fileUrls = attachment.fileUrls.getObjectList(LeaveAttachment.FileUrl::class.java)
                .take(4)
                .map { FileUrl(name = it.fileName, url = it.fileUrl) } as MutableList<FileUrl>

            // The title is the leave name with a fixed suffix appended.
            tvTitle.text = attachment.leaveName + "的请假"
            tvContent.text = attachment.content
            // A new adapter and layout manager are made on every bind; with two columns, the
            // four-item cap fills at most a 2x2 grid.
            rvPhoto.adapter = PhotoGridAdapter(
                context ,
                fileUrls,
                R.layout.im_notify_photo
            )
            rvPhoto.layoutManager = GridLayoutManager(context, 2)
            // The listener captures this bind's attachment, and a rebind replaces it, so a tap
            // opens the detail for the message now shown.
            tvLook.setOnClickListener {
                ARouter.getInstance()
                    .build("/class/LeaveDetail")
                    .withLong("key_leave_id", attachment.id)
                    .navigation()
            }
        }
    }


    override fun leftBackground(): Int {
        return R.drawable.im_homework_item_left_selector
    }

    override fun rightBackground(): Int {
        return R.drawable.im_homework_item_right_selector
    }

}
