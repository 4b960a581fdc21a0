/*
 * Renders a notification-type chat message, with the same title, text, thumbnail grid and detail
 * button as the leave message, plus a progress row. Processed and untreated counts are copied from
 * the message's local extension map onto the NotifyAttachment. They are then shown as processed
 * over total, and the row is hidden when both are zero. Views are looked up once into lateinit
 * fields in inflateContentView, which must run before bindContentView. A tap on the look button
 * routes to the notify detail screen with the class guid and notification id.
 */
package com.normelia.module_im.session.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.getObjectList
import com.normelia.module_im.R
import com.normelia.module_im.session.extension.NotifyAttachment
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderBase
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

class MsgViewHolderNotify(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var rvPhoto: RecyclerView
    lateinit var tvLook: TextView
    lateinit var llProgress: LinearLayout
    lateinit var tvProgress: TextView
    override fun getContentResId(): Int {
        return R.layout.im_message_item_notify
    }

    override fun inflateContentView() {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        rvPhoto = view.findViewById(R.id.rvPhoto)
        tvLook = view.findViewById(R.id.tvLook)
        llProgress = view.findViewById(R.id.llProgress)
        tvProgress = view.findViewById(R.id.tvProgress)
    }

    override fun bindContentView() {
        // The as? cast yields null for other attachment types; the null-aware writes below and the
        // is-check then skip all binding.
        val attachment = message.attachment as? NotifyAttachment
        val localExtension = message.localExtension
        // When the extension exists, its counts overwrite the attachment's. A missing key or a
        // non-Int value becomes 0, so an extension without these keys hides the progress row.
        if (localExtension != null) {
            attachment?.processed = (localExtension["processed"] as? Int) ?: 0
            attachment?.untreated = (localExtension["untreated"] as? Int) ?: 0
        }
        if (attachment is NotifyAttachment) {
            // Example: processed 0 and untreated 0 hides the row, while processed 0 and untreated
            // 2 shows it as "0/2".
            llProgress.visibility = when (attachment.untreated == 0 && attachment.processed == 0) {
                true -> View.GONE
                else -> View.VISIBLE
            }
            // The total is the sum of both counts, e.g. processed 3 and untreated 2 gives "3/5".
            tvProgress.text = "${attachment.processed}/${attachment.processed + attachment.untreated}"
            // Only the first four attachments are shown in the grid
            var fileUrls = attachment.fileUrls.getObjectList(NotifyAttachment.FileUrl::class.java)
                .take(4)
                .map { FileUrl(name = it.name, url = it.url) } as MutableList<FileUrl>

            tvTitle.text = attachment.title
            tvContent.text = attachment.content
            rvPhoto.adapter = PhotoGridAdapter(
                context,
                fileUrls,
                R.layout.im_notify_photo
            )
            // This rebuilds the grid on each bind, two columns wide, so the four-item cap gives at
            // most two rows.
            rvPhoto.layoutManager = GridLayoutManager(context, 2)
            // The click captures this bind's classGuid and id, and a later bind replaces the
            // listener.
            tvLook.setOnClickListener {
                ARouter.getInstance()
                    .build("/class/NotifyDetail")
                    .withString("key_class_id", attachment.classGuid)
                    .withLong("key_notify_id", attachment.id)
                    .navigation()
            }
        }
    }


    /**
     * This holder uses the same bubble selectors as the leave message holder.
     */
    override fun leftBackground(): Int {
        return R.drawable.im_homework_item_left_selector
    }

    override fun rightBackground(): Int {
        return R.drawable.im_homework_item_right_selector
    }

}
