/*
 * Renders a homework message bubble in the chat list. inflateContentView looks up and stores the
 * child views, and it must run before bindContentView, which reads them. bindContentView fills
 * those views from the message's HomeworkAttachment, laying the processed and untreated counts
 * kept in the message's local extension over the attachment's own values. It builds photo and
 * audio grids from the attachment's URL lists and sets up the "look" text and the audio items to
 * open a homework detail route. The route depends on whether the current user is a teacher in a
 * one-to-one session.
 */
package com.normelia.module_im.session.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.adapter.AudioGridAdapter
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.enums.UserTypeEnum
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.getObjectList
import com.normelia.module.common.utils.getUserType
import com.normelia.module_im.R
import com.normelia.module_im.session.extension.HomeworkAttachment
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderBase
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

class MsgViewHolderHomework(adapter:BaseMultiItemFetchLoadAdapter<*,*>):MsgViewHolderBase(adapter){
    /**
     * These lateinit views are assigned only in inflateContentView, so reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var rvPhoto: RecyclerView
    lateinit var rvAudio: RecyclerView
    lateinit var tvLook: TextView
    lateinit var llProgress: LinearLayout
    lateinit var tvProgress: TextView

    override fun inflateContentView() {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        rvPhoto = view.findViewById(R.id.rvPhoto)
        rvAudio = view.findViewById(R.id.rvAudio)
        tvLook = view.findViewById(R.id.tvLook)
        llProgress = view.findViewById(R.id.llProgress)
        tvProgress = view.findViewById(R.id.tvProgress)
    }

    override fun bindContentView() {
        val attachment = message.attachment
        val homeworkAttachment = attachment as? HomeworkAttachment
        val localExtension = message.localExtension
        if (localExtension != null) {
            // Locally stored counts replace the attachment's counts, and a missing key or a
            // non-Int value becomes 0. With no local extension at all, the attachment keeps its
            // own counts.
            homeworkAttachment?.processed = localExtension["processed"] as? Int ?:0
            homeworkAttachment?.untreated = localExtension["untreated"] as? Int ?:0
        }
        val isTeacher = getUserType() == UserTypeEnum.TEACHER
        val isP2P = message.sessionType == SessionTypeEnum.P2P
        val sessionId = message.sessionId
        if (homeworkAttachment != null) {
            // The progress row is hidden only when both counts are zero. For example, processed 3
            // and untreated 2 shows the row with "3/5".
            llProgress.visibility = if (homeworkAttachment.untreated == 0 && homeworkAttachment.processed == 0) View.GONE else View.VISIBLE
            tvProgress.text = "${homeworkAttachment.processed}/${homeworkAttachment.processed + homeworkAttachment.untreated}"
            val fileUrls = homeworkAttachment.fileUrls.getObjectList(HomeworkAttachment.FileUrl::class.java)  
            val audioUrls = homeworkAttachment.audioUrls.getObjectList(HomeworkAttachment.FileUrl::class.java)  
            // Only the first few photos and audio clips are shown in the bubble
            val photoList = fileUrls.filterIndexed { index, fileUrl -> index<=3 }.map { FileUrl(name = it.name, url = it.url, firstImage = it.firstImage) } as MutableList<FileUrl>
            // Photos keep indices 0 to 3, at most four items, while audio keeps indices 0 to 5, at
            // most six items.
            val audioList = audioUrls.filterIndexed { index, fileUrl -> index<=5 }.map { FileUrl(name = it.name, url = it.url, audioDuration = it.audioDuration) } as MutableList<FileUrl>

            tvTitle.text = homeworkAttachment.title
            tvContent.text = homeworkAttachment.content
            tvContent.visibility = if (homeworkAttachment.content.isEmpty()) View.GONE else View.VISIBLE
            // New adapters and layout managers are created on every bind, so a recycled holder
            // shows only the current message's items. Photos use two columns and audio uses three.
            val photoAdapter = PhotoGridAdapter(context, photoList, R.layout.im_notify_photo)
            rvPhoto.adapter = photoAdapter;
            rvPhoto.layoutManager = GridLayoutManager(context, 2)
            // Visibility is decided from the untrimmed lists. Trimming only drops items from the
            // end, so a non-empty source still gives a non-empty grid.
            rvPhoto.visibility = if (fileUrls.isEmpty()) View.GONE else View.VISIBLE
            val audioAdapter = AudioGridAdapter(context, audioList)
            rvAudio.adapter = audioAdapter;
            rvAudio.layoutManager = GridLayoutManager(context, 3)
            rvAudio.visibility = if (audioUrls.isEmpty()) View.GONE else View.VISIBLE
            tvLook.setOnClickListener {
                // A teacher in a P2P session opens the per-person detail, which passes the session
                // id as the user guid plus the title. Everyone else opens the class detail, keyed
                // by the attachment's class guid.
                if (isTeacher && isP2P) {
                    ARouter.getInstance().build("/class/PersonalHomeworkDetail").withLong("key_homework_id", homeworkAttachment.id)
                            .withString("key_user_guid", sessionId)
                     .withString("key_homework_title", homeworkAttachment.title)
                            .navigation()
                } else {
                    ARouter.getInstance().build("/class/HomeworkDetail").withLong("key_homework_id", homeworkAttachment.id)
                            .withString("key_class_id", homeworkAttachment.classGuid)
                            .navigation()
                }
            }
            // A tap on any audio item follows the same two routes as tvLook, so changes to one
            // branch must be mirrored in the other.
            audioAdapter.onItemClickListener{                 if (isTeacher && isP2P) {
                    ARouter.getInstance().build("/class/PersonalHomeworkDetail").withLong("key_homework_id", homeworkAttachment.id)
                            .withString("key_user_guid", sessionId)
                            .withString("key_homework_title", homeworkAttachment.title)
                            .navigation()
                } else {
                    ARouter.getInstance().build("/class/HomeworkDetail")
                            .withLong("key_homework_id", homeworkAttachment.id)
                            .withString("key_class_id", homeworkAttachment.classGuid)
                            .navigation()
                }
            }
        }

    }

    /**
     * Selector drawable supplied as the left-side bubble background.
     */
    override fun leftBackground(): Int {
        return R.drawable.im_homework_item_left_selector
    }

    /**
     * Selector drawable supplied as the right-side bubble background.
     */
    override fun rightBackground(): Int {
        return R.drawable.im_homework_item_right_selector
    }

    /**
     * This layout must contain every id looked up in inflateContentView, or findViewById returns
     * null and the non-null lateinit assignment fails.
     */
    override fun getContentResId(): Int {
        return R.layout.im_message_item_homework
    }
}
