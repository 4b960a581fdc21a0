/*
 * Renders an achievement chat message in the IM message list. The base holder takes the layout id,
 * inflateContentView caches the child views, and bindContentView fills them from the message's
 * AchievementAttachment. Progress counts are copied from the local extension into the attachment
 * first, and the look button routes through ARouter to one of two screens.
 */
package com.normelia.module_im.session.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import com.alibaba.android.arouter.launcher.ARouter
import com.normelia.module_im.R
import com.normelia.module_im.session.extension.AchievementAttachment
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderBase
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

class MsgViewHolderAchievement(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var tvLook: TextView
    lateinit var llProgress: LinearLayout
    lateinit var tvProgress: TextView
    override fun getContentResId(): Int {
        return R.layout.im_message_item_achievement
    }

    /**
     * This must run before bindContentView, which reads these lateinit views.
     */
    override fun inflateContentView() {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        tvLook = view.findViewById(R.id.tvLook)
        llProgress = view.findViewById(R.id.llProgress)
        tvProgress = view.findViewById(R.id.tvProgress)
    }

    override fun bindContentView() {
        val attachment = message.attachment as? AchievementAttachment
        // Progress counts are kept in the message's local extension
        message.localExtension?.let {
            // A missing or non-Int value becomes 0; with no local extension, the attachment keeps
            // its existing counts.
            attachment?.processed = it["processed"] as? Int ?: 0
            attachment?.untreated = it["untreated"] as? Int ?: 0
        }
        attachment?.let {
            // The row is hidden only when both counts are zero; for example, processed 3 and
            // untreated 2 shows "3/5".
            llProgress.isGone = it.untreated == 0 && it.processed == 0
            tvProgress.run {
                text = "${it.processed}/${it.processed + it.untreated}"
            }
            tvTitle.text = it.name.toString()
            tvContent.text = it.subjectName
            tvLook.setOnClickListener(View.OnClickListener { _ ->
                if (it.studentGuid.isBlank()) {
                    ARouter.getInstance()
                        .build("/class/Achievement")
                        .withLong("key_achievement_id", it.id)
                        .withString("key_class_id",it.classGuid)
                        .navigation()
                } else {
                    ARouter.getInstance()
                        .build("/class/AchievementRank")
                        .withLong("key_achievement_id", it.id)
                        .withString("key_class_id",it.classGuid)
                        .withString("key_user_guid", it.studentGuid)
                        .navigation()
                }
            })
        }
    }

    /**
     * Both bubble sides reuse the homework item selectors.
     */
    override fun leftBackground(): Int {
        return R.drawable.im_homework_item_left_selector
    }

    override fun rightBackground(): Int {
        return R.drawable.im_homework_item_right_selector
    }

}
