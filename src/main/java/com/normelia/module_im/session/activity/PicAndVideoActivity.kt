/*
 * Shows a chat session's image and/or video messages in a four-column grid, grouped under month
 * header rows. Callers open it through startActivity, which puts the session id, session type and
 * a PicAndVideoEnum filter into the intent, and lazy properties read them back with defaults.
 * initData sets the title and runs one query to the messaging service. Its callback either fills
 * mediaItems and refreshes the adapter built over that list, or hides the grid and shows maskView
 * when there are no results.
 */
package com.normelia.module_im.session.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.session.enums.PicAndVideoEnum
import com.normelia.module_im.uikit.business.session.adapter.MediaAdapter
import com.normelia.module_im.uikit.business.session.adapter.MediaAdapter.MediaItem
import com.normelia.module_im.uikit.common.util.sys.TimeUtil
import kotlinx.android.synthetic.main.im_activity_pic_and_video.*

class PicAndVideoActivity : BaseActivity<BaseViewModel>() {

    companion object {
        const val SESSION_ID = "arg_session_id"
        const val SESSION_TYPE = "arg_session_type"
        const val ENUM = "enum"

        /**
         * Session type and enum are passed as Serializable extras, so the lazy properties read
         * them back with getSerializableExtra and a safe cast.
         */
        fun startActivity(
            context: Context,
            sessionId: String,
            sessionType: SessionTypeEnum,
            enum: PicAndVideoEnum
        ) {
            context.startActivity(
                Intent(context, PicAndVideoActivity::class.java)
                    .putExtra(SESSION_ID, sessionId)
                    .putExtra(SESSION_TYPE, sessionType)
                    .putExtra(ENUM, enum)
            )
        }
    }

    // A flat list that mixes month header items (flag true) with media items (flag false), in the
    // order the query returned the messages.
    private val mediaItems: ArrayList<MediaItem> by lazy { ArrayList<MediaItem>() }


    private val adapter: MediaAdapter by lazy {
        MediaAdapter(
            this, mediaItems
        )
    }

    val sessionId by lazy {
        intent?.getStringExtra(SESSION_ID)
            ?: ""
    }

    // A missing extra, or one of another type, falls back to ALL, so both images and videos are
    // queried.
    val enum by lazy {
        intent?.getSerializableExtra(ENUM) as? PicAndVideoEnum ?: PicAndVideoEnum.ALL
    }

    val sessionType by lazy {
        // Falls back to P2P when the extra is absent.
        intent?.getSerializableExtra(SESSION_TYPE) as? SessionTypeEnum ?: SessionTypeEnum.P2P
    }


    override fun initLayout(): Int {
        return R.layout.im_activity_pic_and_video
    }

    @SuppressLint("WrongConstant")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        val gridLayoutManager = GridLayoutManager(this, 4)
        recyclerView.layoutManager = gridLayoutManager
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView)
        recyclerView.adapter = adapter
        //设置自定义SpanSizeLookup操作，实现更复杂的布局管理
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A header position takes all four spans, so each month header fills a whole row, and
            // every media cell takes one span, so four cells fit per row.
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isDateType(position)) {
                    gridLayoutManager.spanCount
                } else {
                    1
                }
            }
        }
    }

    override fun initData() {
        setTitle(
            when (enum) {
                PicAndVideoEnum.PIC -> "图片"
                PicAndVideoEnum.VIDEO -> "视频"
                PicAndVideoEnum.ALL -> "图片和视频"
            }
        )
        queryPicAndVideo()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    private fun queryPicAndVideo() {
        // Turns the filter enum into the message types to query; ALL asks for both image and
        // video.
        val msgTypeList = ArrayList<MsgTypeEnum>()
        when (enum) {
            PicAndVideoEnum.PIC -> {
                msgTypeList.add(MsgTypeEnum.image)
            }
            PicAndVideoEnum.VIDEO -> {
                msgTypeList.add(MsgTypeEnum.video)
            }
            PicAndVideoEnum.ALL -> {
                msgTypeList.add(MsgTypeEnum.image)
                msgTypeList.add(MsgTypeEnum.video)
            }
        }
        // An empty message with time 0 serves as the anchor the query starts from.
        val emptyMessage = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0L)
        // Integer.MAX_VALUE as the limit requests every matching message in a single call, with no
        // paging.
        NIMClient.getService(MsgService::class.java)
            .queryMessageListByTypes(
                msgTypeList,
                emptyMessage,
                0,
                QueryDirectionEnum.QUERY_OLD,
                Integer.MAX_VALUE,
                false
            )
            .setCallback(object : RequestCallback<List<IMMessage>> {
                override fun onSuccess(param: List<IMMessage>?) {
                    addMediaItem(param)
                }

                // A failure code or an exception is handled like an empty result, so the user sees
                // maskView.
                override fun onFailed(code: Int) {
                    addMediaItem(null)
                }

                override fun onException(exception: Throwable?) {
                    addMediaItem(null)
                }

            })

    }

    private fun addMediaItem(list: List<IMMessage>?) {
        if (list.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
            maskView.visibility = View.VISIBLE
            return
        }
        recyclerView.visibility = View.VISIBLE
        maskView.visibility = View.GONE
        // The "yyyyMM" keys never equal this starting value, so the first message always gets a
        // header.
        var lastMonth: String? = ""
        list.forEach {
            // For messages from months 202403, 202403 and 202402 in that order, the list becomes
            // header, item, item, header, item.
            val month = TimeUtil.getDateTimeString(it.time, "yyyyMM")
            // insert a month header item whenever the month changes
            if (!TextUtils.equals(month, lastMonth)) {
                val item = MediaItem(it, true)
                // The header item also stores the time of the first message in its month.
                item.time = it.time
                mediaItems.add(item)
                lastMonth = month
            }
            val item = MediaItem(it, false)
            mediaItems.add(item)
        }
        // A full refresh, because headers and items can be inserted anywhere in the list.
        adapter.notifyDataSetChanged()
    }

}
